package cn.dalrario.weinan.travel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
