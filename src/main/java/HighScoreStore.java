/*
 * Keeps a high score table of up to five score and name pairs in a record store, held as a single
 * record. The constructor loads that record if the store has one, and addScore inserts a score in
 * descending order and saves at once. The record holds the entry count, then lastInsertIndex, then
 * each score followed by its name in UTF form. Store errors are caught and ignored throughout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class HighScoreStore {
    private RecordStore store;

    static final int MAX_ENTRIES = 5;
    private final String storeName = "JACK_High";
    private final int recordId   = 1;

    int[] scores;
    String[] names;
    /**
     * Slot the latest addScore placed its score in, MAX_ENTRIES + 1 when a full table kept it out,
     * or -1 while the store was empty.
     */
    int lastInsertIndex;

    HighScoreStore() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // An empty store gives empty arrays; otherwise the record is read back in the order
            // save writes it.
            if (store.getNumRecords() != 0) {
                byte[] rec = store.getRecord(recordId);
                ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                DataInputStream dis = new DataInputStream(bais);
                int len = dis.readInt();
                scores = new int[len]; names = new String[len];
                lastInsertIndex = dis.readInt();
                for (int i = 0; i < len; i++) {
                    scores[i] = dis.readInt();
                    names[i] = dis.readUTF();
                }
                dis.close(); bais.close();
            } else {
                scores = new int[0]; names = new String[0]; lastInsertIndex = -1;
            }
        } catch (RecordStoreException e) {
        } catch (IOException ex) {}
    }

    void close() {
        try { store.closeRecordStore(); } catch (RecordStoreException e) {}
    }

    private void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(scores.length);
            dos.writeInt(lastInsertIndex);
            for (int i = 0; i < scores.length; i++) {
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
            }
            byte[] data = baos.toByteArray();
            dos.close(); baos.close();
            // The first save adds the record; later saves overwrite the one at recordId.
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(recordId, data, 0, data.length);
        } catch (RecordStoreException e) {
        } catch (IOException ex) {}
    }

    void addScore(int newScore, String newName) {
        boolean first = true;
        for (int i = 0; i < scores.length; i++) {
            // After the insertion point is found, every later entry is swapped with the carried
            // value, which shifts it down one place. Example: adding 70 to [100, 50] skips 100,
            // stores 70 at index 1 and carries 50 on. The strict test puts a new score after any
            // equal old one.
            if (newScore > scores[i] || !first) {
                if (first) { lastInsertIndex = i; first = false; }
                int ts = newScore; newScore = scores[i]; scores[i] = ts;
                String tn = newName; newName = names[i]; names[i] = tn;
            }
        }
        // The carried value, either the new score or the one pushed off the bottom, is appended
        // while there is room; with five entries it is dropped.
        if (scores.length < MAX_ENTRIES) {
            if (first) lastInsertIndex = scores.length;
            int[] ns = new int[scores.length + 1];
            System.arraycopy(scores, 0, ns, 0, scores.length);
            ns[scores.length] = newScore; scores = ns;
            String[] nn = new String[names.length + 1];
            System.arraycopy(names, 0, nn, 0, names.length);
            nn[names.length] = newName; names = nn;
        } else if (first) lastInsertIndex = MAX_ENTRIES + 1;
        save();
    }

    public void flush() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(scores.length);
            dos.writeInt(lastInsertIndex);
            for (int i = 0; i < scores.length; i++) {
                dos.writeInt(scores[i]);
                dos.writeUTF(names[i]);
            }
            byte[] data = baos.toByteArray();
            dos.close(); baos.close();
            store.setRecord(recordId, data, 0, data.length);
        } catch (RecordStoreException e) {
        } catch (IOException ex) {}
    }
}
