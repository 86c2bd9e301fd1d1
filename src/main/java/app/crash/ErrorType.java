package app.crash;

/**
 * Kind of a report: Java crash, ANR, native crash, ...
 */
public enum ErrorType {
    JAVA_CRASH("java_crash"),
    JAVA("java"),
    ANR("anr"),
    NATIVE("native"),
    OOM("oom"),
    CRASH("crash"),
    EVENT("event"),
    DEPRECATED("deprecated");

    private final String name;

    ErrorType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return name;
    }
}
