/*
 * Converts a marital status from the unico client domain into the single-letter codes used for
 * Equifax. Legal separations are folded into divorced, and stable union and concubinage into
 * single.
 */
package br.com.ralronex.tributos.enums.integracaonegativacao.equifax;

import br.com.ralronex.unico.client.domain.enums.PessoaEstadoCivil;

import lombok.Getter;

@Getter
public enum PessoaEstadoCivilEquifax {

    CASADO("C", "Casado"),
    DIVORCIADO("D", "Divorciado"),
    SOLTEIRO("S", "Solteiro"),
    VIUVO("V", "Viúvo"),
    DESCONHECIDO(null, "Desconhecido");

    private final String codigo;
    private final String descricao;

    PessoaEstadoCivilEquifax(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Statuses without a case fall to DESCONHECIDO, whose code is null; the argument is not
     * checked for null, and a switch on null throws NullPointerException.
     */
    public static PessoaEstadoCivilEquifax fromPessoaEstadoCivil(PessoaEstadoCivil pessoaEstadoCivil) {
        return switch (pessoaEstadoCivil) {
            case CASADO -> CASADO;
            case DIVORCIADO, SEPARACAO_CONSENSUAL, SEPARACAO_JUDICIAL -> DIVORCIADO;
            case SOLTEIRO, UNIAOESTAVEL, CONCUBINATO -> SOLTEIRO;
            case VIUVO -> VIUVO;
            default -> DESCONHECIDO;
        };
    }
}
