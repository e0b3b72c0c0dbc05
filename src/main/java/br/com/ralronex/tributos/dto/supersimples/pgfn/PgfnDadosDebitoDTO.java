/*
 * Turns one record of named fields into a typed debt record and converts it to and from the
 * PgfnDadosDebito entity. The FieldSet constructor reads each column by the name that
 * CampoArquivoPgfnEnum gives for it, parses numeric and yyyyMMdd date columns through the
 * FileUtils helpers, keeps text columns as read, and marks the record IMPORTADO. toEntity copies
 * the fields into a new entity. The static from method rebuilds a DTO from an entity and adds a
 * small map describing the linked Debito.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import static br.com.ralronex.tributos.util.FileUtils.tryParseBigDecimalOrNull;
import static br.com.ralronex.tributos.util.FileUtils.tryParseLocalDateOrNull;
import static br.com.ralronex.tributos.util.FileUtils.tryParseLongOrNull;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnDadosDebito;
import br.com.ralronex.tributos.enums.supersimples.pgfn.CampoArquivoPgfnEnum;
import br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoItemArquivoPgfn;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.batch.item.file.transform.FieldSet;

/**
 * Lombok generates getters, setters, toString, equals and hashCode over every field, including the
 * debito map. The no-argument constructor exists so that from can start from an empty object and
 * fill it through the setters.
 */
@Getter
@NoArgsConstructor
@Setter
@ToString
@EqualsAndHashCode
public class PgfnDadosDebitoDTO {

    /**
     * The FieldSet constructor never assigns id, so a freshly read record carries null here. Only
     * from fills it, with the entity's id.
     */
    private Long id;

    private Long tipoRegistro;

    private Long tributo;

    private Long lancamento;

    private Long natureza;

    private LocalDate vencimento;

    private String unidadeMonetaria;

    private BigDecimal valor;

    private String periodoApuracao;

    private Long declaracao;

    private LocalDate dataEntrega;

    private String processo;

    private String autoInfracao;

    private LocalDate dataCienciaLancamento;

    private LocalDate dataCienciaDecisao;

    private String fundamentoLegalPrincipal;

    private String fundamentoLegalAcrescimo;

    private Long multaMora;

    /**
     * Starts as IMPORTADO for every record built from a FieldSet. Afterwards it changes only
     * through the setter or when copied from an entity.
     */
    private SituacaoItemArquivoPgfn situacao;

    /**
     * Left null by the FieldSet constructor and carried unchanged by both toEntity and from.
     */
    private String mensagem;

    /**
     * Filled only by from, through createDebito. toEntity does not copy it back, so a round trip
     * through the entity drops this map.
     */
    private Map<String, Object> debito;

    /**
     * Each column is read by the name that the enum constant returns from getNome. Those names
     * must match the names the FieldSet was built with for readString to find the column.
     */
    public PgfnDadosDebitoDTO(final FieldSet fieldSet) {
        this.tipoRegistro = tryParseLongOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.TIPO_REGISTRO.getNome()));

        this.tributo = tryParseLongOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_TRIBUTO.getNome()));

        this.lancamento = tryParseLongOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_LANCAMENTO.getNome()));

        this.natureza = tryParseLongOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_NATUREZA.getNome()));

        // The yyyyMMdd pattern expects eight digits with no separators: four for the year, then
        // two for the month and two for the day. The same pattern is used for all four date
        // columns.
        this.vencimento = tryParseLocalDateOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_VENCIMENTO.getNome()), "yyyyMMdd");

        this.unidadeMonetaria = fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_UNIDADEMONETARIA.getNome());

        // The value is parsed into a BigDecimal, so the decimal digits are kept exactly instead of
        // passing through a binary floating-point type.
        this.valor = tryParseBigDecimalOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_VALOR.getNome()));

        this.periodoApuracao = fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_PERIODO_APURACAO.getNome());

        this.declaracao = tryParseLongOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_DECLARACAO.getNome()));

        this.dataEntrega = tryParseLocalDateOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_DATA_ENTREGA.getNome()), "yyyyMMdd");

        this.processo = fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_PROCESSO.getNome());

        this.autoInfracao = fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_AUTO_INFRACAO.getNome());

        this.dataCienciaLancamento = tryParseLocalDateOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_DATA_CIENCIA_LANCAMENTO.getNome()), "yyyyMMdd");

        this.dataCienciaDecisao = tryParseLocalDateOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_DATA_CIENCIA_DECISAO.getNome()), "yyyyMMdd");

        this.fundamentoLegalPrincipal = fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_FUNDAMENTO_LEGAL_PRINCIPAL.getNome());

        this.fundamentoLegalAcrescimo = fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_FUNDAMENTO_LEGAL_ACRESCIMO.getNome());

        this.multaMora = tryParseLongOrNull(fieldSet
                .readString(CampoArquivoPgfnEnum.DADOS_DEBITO_MULTA_MORA.getNome()));

        // Every record built from a FieldSet gets the same initial status, whatever its parsed
        // contents.
        this.situacao = SituacaoItemArquivoPgfn.IMPORTADO;
    }

    /**
     * Copies every field except debito into a new entity. Because id is copied too, a DTO obtained
     * from from maps back to the same entity id, while one read from a FieldSet carries a null id.
     */
    public PgfnDadosDebito toEntity() {
        final PgfnDadosDebito pgfnDadosDebito = new PgfnDadosDebito();
        pgfnDadosDebito.setId(this.id);
        pgfnDadosDebito.setTipoRegistro(this.tipoRegistro);
        pgfnDadosDebito.setTributo(this.tributo);
        pgfnDadosDebito.setLancamento(this.lancamento);
        pgfnDadosDebito.setNatureza(this.natureza);
        pgfnDadosDebito.setVencimento(this.vencimento);
        pgfnDadosDebito.setUnidadeMonetaria(this.unidadeMonetaria);
        pgfnDadosDebito.setValor(this.valor);
        pgfnDadosDebito.setPeriodoApuracao(this.periodoApuracao);
        pgfnDadosDebito.setDeclaracao(this.declaracao);
        pgfnDadosDebito.setDataEntrega(this.dataEntrega);
        pgfnDadosDebito.setProcesso(this.processo);
        pgfnDadosDebito.setAutoInfracao(this.autoInfracao);
        pgfnDadosDebito.setDataCienciaLancamento(this.dataCienciaLancamento);
        pgfnDadosDebito.setDataCienciaDecisao(this.dataCienciaDecisao);
        pgfnDadosDebito.setFundamentoLegalPrincipal(this.fundamentoLegalPrincipal);
        pgfnDadosDebito.setFundamentoLegalAcrescimo(this.fundamentoLegalAcrescimo);
        pgfnDadosDebito.setMultaMora(this.multaMora);
        pgfnDadosDebito.setSituacao(this.situacao);
        pgfnDadosDebito.setMensagem(this.mensagem);
        return pgfnDadosDebito;
    }

    /**
     * Calls the entity's getters directly, so the argument must not be null.
     */
    public static PgfnDadosDebitoDTO from(final PgfnDadosDebito pgfnDadosDebito) {
        final PgfnDadosDebitoDTO dto = new PgfnDadosDebitoDTO();
        dto.setId(pgfnDadosDebito.getId());
        dto.setTipoRegistro(pgfnDadosDebito.getTipoRegistro());
        dto.setTributo(pgfnDadosDebito.getTributo());
        dto.setLancamento(pgfnDadosDebito.getLancamento());
        dto.setNatureza(pgfnDadosDebito.getNatureza());
        dto.setVencimento(pgfnDadosDebito.getVencimento());
        dto.setUnidadeMonetaria(pgfnDadosDebito.getUnidadeMonetaria());
        dto.setValor(pgfnDadosDebito.getValor());
        dto.setPeriodoApuracao(pgfnDadosDebito.getPeriodoApuracao());
        dto.setDeclaracao(pgfnDadosDebito.getDeclaracao());
        dto.setDataEntrega(pgfnDadosDebito.getDataEntrega());
        dto.setProcesso(pgfnDadosDebito.getProcesso());
        dto.setAutoInfracao(pgfnDadosDebito.getAutoInfracao());
        dto.setDataCienciaLancamento(pgfnDadosDebito.getDataCienciaLancamento());
        dto.setDataCienciaDecisao(pgfnDadosDebito.getDataCienciaDecisao());
        dto.setFundamentoLegalPrincipal(pgfnDadosDebito.getFundamentoLegalPrincipal());
        dto.setFundamentoLegalAcrescimo(pgfnDadosDebito.getFundamentoLegalAcrescimo());
        dto.setMultaMora(pgfnDadosDebito.getMultaMora());
        dto.setSituacao(pgfnDadosDebito.getSituacao());
        dto.setMensagem(pgfnDadosDebito.getMensagem());
        // Reduces the linked Debito to four keyed values instead of nesting the whole entity
        // inside the DTO.
        dto.setDebito(createDebito(pgfnDadosDebito.getDebito()));
        return dto;
    }

    /**
     * Returns null when no Debito is linked. Map.of throws NullPointerException if any of the four
     * getters returns null, and the map it returns cannot be modified.
     */
    private static Map<String, Object> createDebito(final Debito entity) {
        if (entity == null) {
            return null;
        }

        return Map.of("id", entity.getId(),
                "exercicio", entity.getExercicio(),
                "guiaRecolhimento", entity.getGuiaRecolhimento(),
                "subDivida", entity.getSubDivida());
    }
}
