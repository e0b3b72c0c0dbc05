/*
 * Serializable data carrier whose fourteen fields are all nullable Long or LocalDate values;
 * Lombok generates the constructors, accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-args constructor takes the fields in declaration order, so reordering or inserting
 * fields changes its parameter order for every caller.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Data
public class AlteracaoVencimentosDTO implements Serializable {

    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long grupoVencimento;
    private LocalDate dataVencimentoInicial;
    private LocalDate dataVencimentoFinal;
    private Long situacaoLegal;
    private Long divida;
    private Long parcela;
    private Long subDivida;
    private LocalDate dataVencimento;
    private Long idDebito;
    private Long numeroContrato;
    private Long anoContrato;

}
