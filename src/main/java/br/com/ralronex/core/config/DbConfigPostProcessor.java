package br.com.ralronex.core.config;

/**
 * Lets an application change the module database settings after their defaults are filled in.
 */
public interface DbConfigPostProcessor {

    void postProcess(DBConfigProperties config);
}
