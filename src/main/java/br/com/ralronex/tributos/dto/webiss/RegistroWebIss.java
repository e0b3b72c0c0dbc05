package br.com.ralronex.tributos.dto.webiss;

/**
 * Lets WebISS record DTOs be handled alike through their line number.
 */
public interface RegistroWebIss {
    Long getNumLinha();
}
