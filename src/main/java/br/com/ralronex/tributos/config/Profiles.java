/*
 * Profile names are kept as constants so @Profile annotations share one spelling. The composed
 * constants are built by concatenating the plain ones, so renaming a base name also changes the
 * expressions built from it.
 */
package br.com.ralronex.tributos.config;

/**
 * Classe responsável por centralizar os profiles utilizados na aplicação.
 */
public final class Profiles {

    public static final String CLOUD = "cloud";

    public static final String ON_PREMISE = "onpremise";

    public static final String NOT_ON_PREMISE = "!" + ON_PREMISE;

    public static final String NOT_TEST = "!test";

    public static final String DEV = "dev";

    public static final String QA = "qa";

    public static final String LOCAL = "local";

    public static final String LOCAL_ORACLE = "localoracle";

    /**
     * Evaluates to "!test & !onpremise", which matches only when neither profile is active.
     */
    public static final String NOT_TEST_AND_ONPREMISE = NOT_TEST + " & " + NOT_ON_PREMISE;

    public static final String TEST = "test";

    public static final String TEST_CONTAINER = "testcontainer";

    /**
     * Evaluates to "test & !testcontainer".
     */
    public static final String TEST_AND_NOT_CONTAINER = TEST + " & !" + TEST_CONTAINER;

    private Profiles() {}
}
