/*
 * Pairs each state constant with its two-letter UF code, which Lombok exposes through a getter.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum Estado {

    RONDONIA("RO");

    private final String uf;

}
