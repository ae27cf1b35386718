/*
 * Holds a parsed key-verification reply: the count from its first line and the remaining lines in
 * order, printed by dump.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

class VerifyResult {
    final KeyActivator owner;
    int numLeft;
    Vector lines;

    VerifyResult(KeyActivator owner) {
        this.owner = owner;
        // Stays -1 unless set, which the caller reads as a rejected or unparsed key.
        numLeft = -1;
        lines = null;
    }

    int getNumLeft() {
        return numLeft; 
    }
    void setNumLeft(int n) {
        numLeft = n;
    }
    public void addLine(String line) {
        // Created on the first line only, so dump prints nothing more when none were added.
        if (null == lines) {
            lines = new Vector();
        }
        lines.addElement(line); 
    }
    void dump() {
        System.out.println("numLeft:" + numLeft); 
        if (null != lines) {
            for (Enumeration e = lines.elements(); e.hasMoreElements();) {
                String line = (String) e.nextElement();
                System.out.println(line); 
            }
        }
    }
}
