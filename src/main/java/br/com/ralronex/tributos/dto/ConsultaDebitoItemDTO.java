/*
 * Holds one row of a debt query as a mutable record: taxpayer, debt, installment and location
 * fields, plus six money amounts. Lombok generates the private fields' getters, setters, toString,
 * and equals/hashCode over every field. Most fields carry a @Caption text, and the class
 * implements DatasetRecord.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.fluent.dataset.DatasetRecord;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Setter
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public class ConsultaDebitoItemDTO implements DatasetRecord {

    @Caption("Exercício")
    Long exercicio;

    @Caption("Tipo Cadastro")
    Long tipoCadastro;

    @Caption("Cadastro Geral")
    Long cadastroGeral;

    @Caption("Código Contribuinte")
    Long pessoa;

    @Caption("Nome Contribuinte")
    String nome;

    @Caption("Documento Contribuinte")
    String cpfCnpj;

    Long divida;

    @Caption("Dívida")
    String descricaoDivida;

    @Caption("Subdivida")
    Long subdivida;

    @Caption("Parcela")
    Long parcela;

    /**
     * Uncaptioned code paired with descricaoTipoTributo, which carries the "Tipo Tributo" caption.
     */
    Long tipoTributo;

    @Caption("Tipo Tributo")
    String descricaoTipoTributo;

    @Caption("Situação Legal")
    Long situacaoLegal;


    /**
     * Amounts start at BigDecimal.ZERO, so a new row reads zero instead of null, though a setter
     * can still store null.
     */
    @Caption("Valor")
    BigDecimal valor = BigDecimal.ZERO;

    @Caption("Juros")
    BigDecimal valorJuros = BigDecimal.ZERO;

    @Caption("Multa")
    BigDecimal valorMulta = BigDecimal.ZERO;

    @Caption("Correção")
    BigDecimal valorCorrecao = BigDecimal.ZERO;

    @Caption("Líquido")
    BigDecimal valorLiquido = BigDecimal.ZERO;

    @Caption("Descrição Tipo Cadastro")
    String descricaoTipoCadastro;

    @Caption("Descrição Situação Legal")
    String descricaoSituacaoLegal;

    @Caption("Honorário")
    BigDecimal valorHonorario = BigDecimal.ZERO;

    @Caption("Setor")
    String setor;

    @Caption("Quadra")
    String quadra;

    @Caption("Lote")
    String lote;

}
