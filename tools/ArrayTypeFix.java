// Build step run after aapt (java tools/ArrayTypeFix.java target/resources.ap_): R.java gives the
// array type id 1, which Debian's aapt keeps for attr, so public.xml pins arrays to a free type id
// and this swaps that id with attr's (which must be empty) in the package's resources.arsc.
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class ArrayTypeFix {
    public static void main(String[] args) throws IOException {
        Path ap = Paths.get(args[0]);
        // The rewritten package goes to a sibling .tmp file and replaces the original only after
        // every entry has been copied, so a failure leaves the input untouched.
        Path tmp = Paths.get(args[0] + ".tmp");
        try (ZipFile in = new ZipFile(ap.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                // fix swaps bytes in place inside data without changing its length, so the bytes
                // written below already carry the change.
                if (e.getName().equals("resources.arsc")) fix(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // ZipOutputStream requires size, compressed size and CRC to be set before
                // putNextEntry for STORED entries.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, ap, StandardCopyOption.REPLACE_EXISTING);
    }

    static void fix(ByteBuffer b) {
        // Every chunk starts with type (u16), header size (u16) and total size (u32), so the
        // table's header size is the offset of its first child chunk.
        int pos = b.getShort(2);
        while (pos < b.limit()) {
            int type = b.getShort(pos), size = b.getInt(pos + 4);
            if (type == 0x0200) fixPackage(b, pos, b.getShort(pos + 2), size);
            pos += size;
        }
    }

    static void fixPackage(ByteBuffer b, int pkg, int headerSize, int size) {
        // Offset 268 in the package header holds the type-string pool offset; that pool keeps its
        // count at +8, flags at +16, string data at +20 and an offset table from +28.
        int pool = pkg + b.getInt(pkg + 268);
        int count = b.getInt(pool + 8);
        boolean utf8 = (b.getInt(pool + 16) & 0x100) != 0;
        int strings = pool + b.getInt(pool + 20);
        int array = 0;
        for (int i = 0; i < count; i++)
            if (string(b, strings + b.getInt(pool + 28 + 4 * i), utf8).equals("array")) array = i + 1;
        if (array <= 1) return;
        String first = string(b, strings + b.getInt(pool + 28), utf8);
        int off = pool + 28;
        int t = b.getInt(off);
        // Swapping the first and array-th name offsets renames type 1 "array" and type array the
        // old first name.
        b.putInt(off, b.getInt(off + 4 * (array - 1)));
        b.putInt(off + 4 * (array - 1), t);
        for (int pos = pkg + headerSize; pos < pkg + size; pos += b.getInt(pos + 4)) {
            int type = b.getShort(pos);
            if (type != 0x0201 && type != 0x0202) continue;
            int id = b.get(pos + 8);
            // Type 1 must be attr, have no 0x0201 type chunk and have zero entries in its spec.
            if (id == 1 && (!first.equals("attr") || type == 0x0201 || b.getInt(pos + 12) != 0))
                throw new IllegalStateException("type 1 (" + first + ") is not an empty attr type");
            // With array = 5, chunks with id 1 become 5 and chunks with id 5 become 1.
            if (id == 1) b.put(pos + 8, (byte) array);
            else if (id == array) b.put(pos + 8, (byte) 1);
        }
    }

    static String string(ByteBuffer b, int p, boolean utf8) {
        if (utf8) {
            // UTF-8 strings begin with their UTF-16 length (one or two bytes), which is skipped,
            // then the byte length.
            p += (b.get(p) & 0x80) != 0 ? 2 : 1;
            int n = b.get(p) & 0xff;
            if ((n & 0x80) != 0) n = ((n & 0x7f) << 8) | (b.get(++p) & 0xff);
            byte[] s = new byte[n];
            b.get(p + 1, s);
            return new String(s, StandardCharsets.UTF_8);
        }
        int n = b.getShort(p) & 0xffff;
        char[] s = new char[n];
        for (int i = 0; i < n; i++) s[i] = b.getChar(p + 2 + 2 * i);
        return new String(s);
    }
}
