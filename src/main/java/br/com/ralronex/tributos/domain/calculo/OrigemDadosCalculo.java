/*
 * Maps a TipoCadastro to the constant of the same name; valueOf throws IllegalArgumentException
 * when no constant matches.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.tributos.domain.TipoCadastro;

public enum OrigemDadosCalculo {
    MOBILIARIO, IMOBILIARIO, RURAL, PROJETO;

    public static OrigemDadosCalculo from(TipoCadastro tipoCadastro) {
        return valueOf(tipoCadastro.name());
    }

}
