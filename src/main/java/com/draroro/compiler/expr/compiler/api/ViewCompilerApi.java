/*
 * Turns an XML template into one binary. compile parses the document, and writeView walks the
 * elements depth first. For each element it writes the widget id, the typed attribute groups and
 * the children into a code buffer, and it records every attribute name and string value in a
 * shared id-to-string map. compile then wraps that code in a one-entry UI section, writes the map
 * as the string section, and puts a fixed 47-byte header of section offsets and sizes in front. A
 * fresh ConfigManager per compile decides each element's widget id and how each value is encoded.
 */
package com.draroro.compiler.expr.compiler.api;

import com.draroro.compiler.virtualview.compiler.config.ConfigManager;
import com.libra.Color;
import com.libra.Utils;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Compiles an XML page template into the "ALIVV" binary that VirtualView 1.4.6 loads with
 * ViewManager.loadBinBufferSync, stored under the given name. Attribute keys and string values are
 * String.hashCode() ids, and every name and string value goes into the string table, because the
 * runtime's StringLoader only knows the ids that a loaded binary brings.
 */
public class ViewCompilerApi {
    /**
     * Must be set before compile, which builds its ConfigManager from it.
     */
    private ConfigManager.ConfigLoader configLoader;

    public void setConfigLoader(ConfigManager.ConfigLoader loader) {
        configLoader = loader;
    }

    /**
     * Throws when the template names an element that config.properties lacks, or when a typed
     * attribute has a value that its type cannot read.
     */
    public byte[] compile(InputStream input, String name, int version) throws Exception {
        ConfigManager config = new ConfigManager(configLoader);
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
        // Keyed by String.hashCode(). The LinkedHashMap writes the strings in the order they were
        // first met, and a name or value seen again adds no second entry.
        Map<Integer, String> strings = new LinkedHashMap<>();
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        writeView(root, config, strings, new DataOutputStream(code));

        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream ui = new ByteArrayOutputStream();
        DataOutputStream uiOut = new DataOutputStream(ui);
        // The UI section holds one component: a count of 1, then the template name and the code,
        // each preceded by a two-byte length.
        uiOut.writeInt(1);
        uiOut.writeShort(nameBytes.length);
        uiOut.write(nameBytes);
        uiOut.writeShort(code.size());
        code.writeTo(uiOut);

        ByteArrayOutputStream str = new ByteArrayOutputStream();
        DataOutputStream strOut = new DataOutputStream(str);
        strOut.writeInt(strings.size());
        for (Map.Entry<Integer, String> e : strings.entrySet()) {
            byte[] b = e.getValue().getBytes(StandardCharsets.UTF_8);
            strOut.writeInt(e.getKey());
            strOut.writeShort(b.length);
            strOut.write(b);
        }

        // Five bytes of magic, three shorts (6), eight ints (32) and two shorts (4) make 47, so
        // the UI section starts right after the header.
        int headerLength = 47;
        int uiStart = headerLength, strStart = uiStart + ui.size(), exprStart = strStart + str.size();
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bin);
        out.write("ALIVV".getBytes(StandardCharsets.US_ASCII));
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(version);
        out.writeInt(uiStart);
        out.writeInt(ui.size());
        out.writeInt(strStart);
        out.writeInt(str.size());
        out.writeInt(exprStart);
        // The expression section is the int 0 written after the string section, so it starts at
        // exprStart and is 4 bytes long. The next offset points just past it, with size 0.
        out.writeInt(4);
        out.writeInt(exprStart + 4);
        out.writeInt(0);
        out.writeShort(1);
        out.writeShort(0);
        ui.writeTo(out);
        str.writeTo(out);
        out.writeInt(0);
        return bin.toByteArray();
    }

    private void writeView(Element e, ConfigManager config, Map<Integer, String> strings, DataOutputStream out)
            throws IOException {
        String element = e.getTagName();
        Integer viewId = config.viewId(element);
        if (viewId == null) {
            throw new IllegalArgumentException("unknown element <" + element + "> in template");
        }
        // Attributes go into three groups written separately: plain ints, ints written with an rp
        // suffix, and string ids. counts holds their sizes in that order.
        ByteArrayOutputStream ints = new ByteArrayOutputStream(), rpInts = new ByteArrayOutputStream(),
                strs = new ByteArrayOutputStream();
        int[] counts = new int[3];
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            String attr = a.getName(), value = a.getValue(), type = config.type(element, attr);
            int key = attr.hashCode();
            strings.put(key, attr);
            int n;
            ByteArrayOutputStream group;
            // Values for which Utils.isEL holds are stored as string ids even when the config
            // types the attribute as Color or Int.
            if (type.equals("String") || Utils.isEL(value)) {
                strings.put(value.hashCode(), value);
                n = value.hashCode();
                group = strs;
                counts[2]++;
            } else if (type.equals("Color")) {
                n = Color.parseColor(value);
                group = ints;
                counts[0]++;
            } else if (type.startsWith("Int")) {
                // For example "12rp" drops the suffix, parses to 12 and goes to the rp group,
                // while "12" goes to the plain int group.
                boolean rp = value.endsWith("rp");
                n = parseInt(element, attr, rp ? value.substring(0, value.length() - 2) : value, type);
                group = rp ? rpInts : ints;
                counts[rp ? 1 : 0]++;
            } else {
                throw new IllegalArgumentException("unknown type " + type + " of " + element + "." + attr);
            }
            DataOutputStream g = new DataOutputStream(group);
            g.writeInt(key);
            g.writeInt(n);
        }
        // Each count is written as one byte, so a group with more than 127 entries is refused. The
        // check runs before anything of this element reaches out.
        if (counts[0] > 127 || counts[1] > 127 || counts[2] > 127) {
            throw new IllegalArgumentException("too many attributes on <" + element + ">");
        }
        // Element record: a 0 byte, the two-byte widget id, the int group, the rp group, two empty
        // counts, the string group, two more empty counts, the child records, and a closing 1
        // byte.
        out.writeByte(0);
        out.writeShort(viewId);
        out.writeByte(counts[0]);
        ints.writeTo(out);
        out.writeByte(counts[1]);
        rpInts.writeTo(out);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(counts[2]);
        strs.writeTo(out);
        out.writeByte(0);
        out.writeByte(0);
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                writeView((Element) c, config, strings, out);
            }
        }
        out.writeByte(1);
    }

    /**
     * Reads a number or the names of an Int<name:value,...> type; names joined by | are OR-ed.
     */
    private int parseInt(String element, String attr, String value, String type) {
        Map<String, Integer> names = new LinkedHashMap<>();
        if (type.startsWith("Int<") && type.endsWith(">")) {
            for (String pair : type.substring(4, type.length() - 1).split(",")) {
                String[] kv = pair.split(":");
                names.put(kv[0].trim(), Integer.parseInt(kv[1].trim()));
            }
        }
        int n = 0;
        // With type Int<left:1,right:4>, "left|right" gives 1|4 = 5 and "left|2" gives 3. A part
        // that is neither a name nor a number, an empty value included, fails as a bad value.
        for (String part : value.split("\\|")) {
            Integer v = names.get(part.trim());
            try {
                n |= v != null ? v : Integer.parseInt(part.trim());
            } catch (NumberFormatException x) {
                throw new IllegalArgumentException("bad value \"" + value + "\" of " + element + "." + attr);
            }
        }
        return n;
    }
}
