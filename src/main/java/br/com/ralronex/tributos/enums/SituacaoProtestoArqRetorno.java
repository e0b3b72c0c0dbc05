/*
 * Return-file statuses; the single-letter constants I, P and N hold the full name in value.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum SituacaoProtestoArqRetorno {
    I("IMPORTADO"),
    P("PROCESSADO"),
    N("NOVO");

    @Getter
    private final String value;

}
