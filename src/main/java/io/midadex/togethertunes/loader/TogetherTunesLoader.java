package io.midadex.togethertunes.loader;

import java.io.InputStream;

/**
 * The loader.
 */
public final class TogetherTunesLoader {

    public static InputStream getResource(String name) {
        return TogetherTunesLoader.class.getResourceAsStream(name);
    }
}
