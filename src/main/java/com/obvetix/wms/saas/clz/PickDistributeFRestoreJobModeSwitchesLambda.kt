/*
 * Sets the job mode switches from a map whose PICK_JOB_MODE entry names the switch to enable.
 */
package com.obvetix.wms.saas.clz

/**
 * Turns every listed switch off, then turns on only the one whose id is the PICK_JOB_MODE value.
 */
internal class PickDistributeFRestoreJobModeSwitchesLambda(val ids: List<String>, val f: PickDistributeF) :
    (Map<String, String>) -> Unit {
    override fun invoke(it: Map<String, String>) {
        // Clearing every switch first leaves at most one on; ids that idAt doesn't resolve are
        // skipped.
        ids.forEach {
            f.idAt(it)?.setValue(false)
        }
        // A missing or empty mode leaves all switches off.
        it[PickDistributeF.PICK_JOB_MODE]?.run {
            if (this.isNullOrEmpty().not()) {
                f.idAt(this)?.setValue(true)
            }
        }

    }
}
