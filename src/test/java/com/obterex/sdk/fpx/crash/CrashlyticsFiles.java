package com.obterex.sdk.fpx.crash;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What Crashlytics has written for its open session (it has no public getters): the "user-data"
 * and "keys" files and one "event..." file per recorded exception, each JSON text.
 */
class CrashlyticsFiles {

    static List<String> read(String prefix) throws Exception {
        List<String> contents = new ArrayList<>();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        try (Stream<Path> paths = Files.walk(files.toPath())) {
            for (Path path : paths.sorted().collect(Collectors.toList())) {
                if (path.toString().contains("open-sessions") && path.getFileName().toString().startsWith(prefix)) {
                    contents.add(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
                }
            }
        }
        return contents;
    }
}
