// Small working replacement for javastruct (not served): a struct that can't be packed or unpacked.
package struct;

public class StructException extends Exception {
    public StructException(String message) {
        super(message);
    }
}
