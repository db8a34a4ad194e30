package forbarcode.printer;

public final class R {
    private R() {
    }
}
