/*
 * Names the two integration environments, production and homologation, with no data attached.
 */
package br.com.ralronex.tributos.enums;

public enum AmbienteIntegracaoEnum {

    PRODUCAO,
    HOMOLOGACAO
}
