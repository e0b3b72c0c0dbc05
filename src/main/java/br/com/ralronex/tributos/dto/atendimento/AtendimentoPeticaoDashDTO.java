/*
 * Serializable holder for one active-petition flag, fixed at construction.
 */
package br.com.ralronex.tributos.dto.atendimento;

import java.io.Serializable;

import lombok.Data;

@Data
public class AtendimentoPeticaoDashDTO implements Serializable {

    private final Boolean peticaoAtiva;

}
