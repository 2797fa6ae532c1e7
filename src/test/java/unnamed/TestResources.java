/*
 * Test helpers that load classpath resources as text, JSON, BSON objects or document trees, and
 * map built resource paths back to their source folders. Text is read as UTF-8 with CRLF turned
 * into LF, so fixture contents match on every OS. Checked failures, and for the parsing helpers
 * any exception, are rethrown wrapped in the unchecked RuntimeIoException.
 */
package unnamed;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;

import org.bson.BSONObject;
import org.bson.BasicBSONObject;

public class TestResources {

    public static String readText(String path) {
        try {
            return readNormalizedText(path);
        } catch (IOException e) {
            throw new org.apache.mina.core.RuntimeIoException(e);
        }
    }

    /**
     * Reads UTF-8 like the other helpers but skips line-ending normalization before Gson parses
     * into type.
     */
    public static Object readJson(String path, Class type) {
        try {
            return new Gson().fromJson(Resources.toString(Resources.getResource(path), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new org.apache.mina.core.RuntimeIoException(e);
        }
    }

    public static BasicBSONObject readBsonObject(String path) {
        try {
            String json = readNormalizedText(path);
            return new DateParser().parse(json);
        } catch (Exception e) {
            throw new org.apache.mina.core.RuntimeIoException(e);
        }
    }

    private static String readNormalizedText(String path) throws IOException {
        return Resources.toString(Resources.getResource(path), Charsets.UTF_8).replace("\r\n", "\n");
    }

    public static Document2 readDocument(String path) {
        try {
            String json = readNormalizedText(path);
            return BsonConverter.toTree(new DateParser().parse(json), "");
        } catch (Exception e) {
            throw new org.apache.mina.core.RuntimeIoException(e);
        }
    }

    /**
     * The parsed value is stored under a "value" key in a one-field object so toTree builds a tree
     * whose first child is that value's node, which is returned.
     */
    public static ComparisonNode readDocumentValue(String path) {
        try {
            String json = readNormalizedText(path);
            BSONObject obj = new BasicBSONObject();
            obj.put("value", new DateParser().parse(json));
            return (ComparisonNode) BsonConverter.toTree(obj, "").getChildren().get(0);
        } catch (Exception e) {
            throw new org.apache.mina.core.RuntimeIoException(e);
        }
    }

    /**
     * new File(URI) accepts only file URIs, so a resource packed inside a jar throws
     * IllegalArgumentException here.
     */
    public static String getPath(String resourceName) {
        try {
            return new File(Resources.getResource(resourceName).toURI()).getAbsolutePath();
        } catch (URISyntaxException e) {
            throw new org.apache.mina.core.RuntimeIoException(e);
        }
    }

    /**
     * Translates a resource path from target/classes to src/main/resources or src/test/resources.
     */
    @SneakyThrows
    public static String getSourcePath(String resourceName) {
        URL resource = Resources.getResource(resourceName);
        return toSourcePath(resource.toURI());
    }

    /**
     * Backslashes become forward slashes so the checks work on Windows paths, and both the built
     * file and its source copy must exist. Example: .../target/test-classes/a.json maps to
     * .../src/test/resources/a.json.
     */
    public static String toSourcePath(URI resourcePath) {
        File file = new File(resourcePath);
        String absolutionPath = file.getAbsolutePath().replace("\\", "/");
        if (!absolutionPath.contains("target/classes") && !absolutionPath.contains("target/test-classes")) {
            throw new IllegalArgumentException("Resource '" + resourcePath + "' does not point into target/[test-]classes.");
        }
        if (!file.exists()) {
            throw new IllegalArgumentException("Resource '" + resourcePath + "' could not be found at '" + file.getAbsolutePath() + "'.");
        }
        String sourcePathString = file.getAbsolutePath().replace("\\", "/").replace("/target/classes/", "/src/main/resources/").replace("/target/test-classes/", "/src/test/resources/");
        File sourcePath = new File(sourcePathString);
        if (!sourcePath.exists()) {
            throw new IllegalArgumentException("Resource '" + resourcePath + "' could not be found at '" + sourcePath.getAbsolutePath() + "'.");
        }
        return sourcePath.getAbsolutePath();
    }
}
