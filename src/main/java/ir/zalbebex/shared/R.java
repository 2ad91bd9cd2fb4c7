package ir.zalbebex.shared;

public final class R {
    private R() {}
}
