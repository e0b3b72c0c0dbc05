/*
 * Plain enum with two constants, DEFAULT and JWT, carrying no code or label.
 */
package br.com.ralronex.tributos.enums;

public enum TipoIntegracaoToken {
    DEFAULT,
    JWT
}
