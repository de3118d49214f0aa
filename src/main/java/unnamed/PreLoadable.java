package unnamed;

public interface PreLoadable {
    void preLoad();

    boolean isPreLoaded();
}
