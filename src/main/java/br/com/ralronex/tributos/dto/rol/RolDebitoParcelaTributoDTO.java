/*
 * Holds one tributo slice of a debt parcel, with amounts on inherited fields, and renders it as a
 * parenthesised row of SQL literals for a multi-row insert. buildInsertValues runs ten append
 * steps in a fixed order, each adding one value and a trailing comma. It then strips the final
 * comma. Null fields become the keyword null, and only tributo is quoted.
 */
package br.com.ralronex.tributos.dto.rol;

import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

import static java.lang.String.format;
import static java.util.Objects.isNull;

@EqualsAndHashCode(callSuper = true)
@Data
public class RolDebitoParcelaTributoDTO extends CalculaAcrescimoBaseDTO {

    private Long idRol;
    private LocalDate dataCorrecao;
    private BigDecimal descontoLei2004;
    private Long situacaoDebito;
    private Long idDebitoParcelaReceita;
    private BigDecimal valorAtualizacao;

    private static final String COMMA = ",";
    private static final String NULL = "null";

    /**
     * Delegates to the inherited internalAdd and returns its result as it comes.
     */
    @Override
    public <T extends CalculaAcrescimoBaseDTO> T add(T dto) {
        return super.internalAdd(dto);
    }

    /**
     * Shared by every append step, so each value carries a trailing comma that buildInsertValues
     * later removes.
     */
    public static String addComma(String clause) {
        return clause + COMMA;
    }

    /**
     * Reads the inherited parcelado and reparcelado flags; either one being true is enough.
     */
    public boolean isParceladoOrReparcelado() {
        return this.parcelado || this.reparcelado;
    }

    /**
     * The column order here must match the caller's insert column list. Example: idRol 5, idDebito
     * 7, tributo IP, rest null gives "(5,7,null,null,'IP',null,null,null,null,null)".
     */
    public String buildInsertValues() {
        final StringBuilder values = new StringBuilder();
        this.appendIdRol(values);
        this.appendIdDebito(values);
        this.appendParcela(values);
        this.appendIdDebitoParcelaReceita(values);
        this.appendTributo(values);
        this.appendValor(values);
        this.appendValorJuros(values);
        this.appendValorMulta(values);
        this.appendValorCorrecao(values);
        this.appendValorAtualizacao(values);
        // drops the trailing comma
        return format("(%s)",  values.substring(0, values.length() - 1));
    }

    private void appendIdRol(final StringBuilder values) {
        // idDebito, parcela, tributo and the valor fields used below are not declared here and
        // come from CalculaAcrescimoBaseDTO.
        values.append(addComma(isNull(this.idRol) ? NULL : this.idRol.toString()));
    }

    private void appendIdDebito(final StringBuilder values) {
        values.append(addComma(isNull(this.idDebito) ? NULL : this.idDebito.toString()));
    }

    private void appendParcela(final StringBuilder values) {
        values.append(addComma(isNull(this.parcela) ? NULL : this.parcela.toString()));
    }

    private void appendIdDebitoParcelaReceita(final StringBuilder values) {
        values.append(addComma(isNull(this.idDebitoParcelaReceita) ? NULL : this.idDebitoParcelaReceita.toString()));
    }

    private void appendTributo(final StringBuilder values) {
        // quotes are doubled so the literal cannot break out of the SQL string
        values.append(addComma(isNull(this.tributo) ? NULL : format("'%s'", this.tributo.toString().replace("'", "''"))));
    }

    private void appendValor(final StringBuilder values) {
        // Numeric amounts are written with toString, unquoted.
        values.append(addComma(isNull(this.valorPrincipal) ? NULL : this.valorPrincipal.toString()));
    }

    private void appendValorJuros(final StringBuilder values) {
        values.append(addComma(isNull(this.valorJuros) ? NULL : this.valorJuros.toString()));
    }

    private void appendValorMulta(final StringBuilder values) {
        values.append(addComma(isNull(this.valorMulta) ? NULL : this.valorMulta.toString()));
    }

    private void appendValorCorrecao(final StringBuilder values) {
        values.append(addComma(isNull(this.valorCorrecao) ? NULL : this.valorCorrecao.toString()));
    }

    private void appendValorAtualizacao(final StringBuilder values) {
        values.append(addComma(isNull(this.valorAtualizacao) ? NULL : this.valorAtualizacao.toString()));
    }
}
