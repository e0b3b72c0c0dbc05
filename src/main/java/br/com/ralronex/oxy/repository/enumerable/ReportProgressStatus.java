/*
 * Status of a report run: executing, done or ended in error.
 */
package br.com.ralronex.oxy.repository.enumerable;

public enum ReportProgressStatus {
    EXECUTING, DONE, ERROR
}
