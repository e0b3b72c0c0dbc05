/*
 * Turns a BaixaSaneparItem entity into a flat Lombok record that implements DatasetRecord. Both
 * static factories copy the item's own fields and reduce its linked Debito, Bloqueto and Pagamento
 * to small key maps. fromWithReportData also walks from the item to its baixa and lote to fill
 * header text: dates via DateUtils, id/description pairs joined into single strings. The
 * report-header fields are set only by fromWithReportData; from leaves them at their defaults.
 */
package br.com.ralronex.tributos.dto.sanepar;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies the accessors, equals/hashCode, the builder used by both factories, and the
 * empty and all-field constructors.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BaixaSaneparItemDTO implements DatasetRecord {

    @NotNull
    private Long id;

    @NotNull
    private Long linha;

    @NotNull
    private String matricula;

    @NotNull
    private BigDecimal valor;

    @NotNull
    private LocalDate dataPagamento;

    @NotNull
    private SituacaoItemSanepar situacao;

    @Nullable
    String mensagem;

    /**
     * Holds the keys id, exercicio, guiaRecolhimento and subDivida, or null when the item has no
     * Debito.
     */
    @Nullable
    private Map<String, Object> debito;

    @Nullable
    private Map<String, Object> boleto;

    @Nullable
    private Map<String, Object> pagamento;

    @NotNull
    private String banco;

    @NotNull
    private String dataMovimentoFormatada;

    @NotNull
    private String contaBancaria;

    @NotNull
    private String convenio;

    @NotNull
    private String descricaoLote;

    @NotNull
    private int numeroItens;

    @NotNull
    private String nomeArquivo;

    @NotNull
    private String dataLoteFormatada;

    @NotNull
    private String nome;

    @NotNull
    private String documento;

    @NotNull
    private String logradouro;

    @NotNull
    private String numeroImovel;

    /**
     * Reads only the item and its three linked entities and never calls getBaixa(), so the item
     * needs no baixa to be converted.
     */
    public static BaixaSaneparItemDTO from(BaixaSaneparItem entity) {
        return BaixaSaneparItemDTO.builder()
                .id(entity.getId())
                .linha(entity.getLinha())
                .matricula(entity.getMatricula())
                .valor(entity.getValor())
                .dataPagamento(entity.getDataPagamento())
                .situacao(entity.getSituacao())
                .mensagem(entity.getMensagem())
                .debito(createDebito(entity.getDebito()))
                .boleto(createBoleto(entity.getBoleto()))
                .pagamento(createPagamento(entity.getPagamento()))
                .build();
    }

    /**
     * Needs getBaixa(), its lote, the lote's id, banco, contaBancaria and convenio to be non-null,
     * or a NullPointerException ends the build. For example, banco id 1 with descricao "Caixa"
     * gives "1 - Caixa", and lote 15 of exercicio 2023 gives descricaoLote "15/2023". numeroItens
     * counts every item in the parent baixa, not just this one.
     */
    public static BaixaSaneparItemDTO fromWithReportData(BaixaSaneparItem entity) {
        return BaixaSaneparItemDTO.builder()
                .id(entity.getId())
                .linha(entity.getLinha())
                .matricula(entity.getMatricula())
                .valor(entity.getValor())
                .dataPagamento(entity.getDataPagamento())
                .situacao(entity.getSituacao())
                .mensagem(entity.getMensagem())
                .debito(createDebito(entity.getDebito()))
                .boleto(createBoleto(entity.getBoleto()))
                .pagamento(createPagamento(entity.getPagamento()))
                .dataMovimentoFormatada(DateUtils.localDateToStringFormatoBrasileiro(entity.getBaixa().getLote().getDataMovimento()))
                .banco(entity.getBaixa().getLote().getBanco().getId() + " - " + entity.getBaixa().getLote().getBanco().getDescricao())
                .contaBancaria(entity.getBaixa().getLote().getContaBancaria().getId() + " - " + entity.getBaixa().getLote().getContaBancaria().getDescricao())
                .convenio(entity.getBaixa().getLote().getConvenio().getId() + " - " + entity.getBaixa().getLote().getConvenio().getDescricao())
                .descricaoLote(entity.getBaixa().getLote().getId().getLote() + "/" + entity.getBaixa().getLote().getId().getExercicio())
                .nomeArquivo(entity.getBaixa().getNomeArquivo())
                .numeroItens(entity.getBaixa().getItens().size())
                .dataLoteFormatada(DateUtils.localDateToStringFormatoBrasileiro(entity.getBaixa().getLote().getDataLote()))
                .nome(entity.getNome())
                .documento(entity.getDocNumero())
                .logradouro(entity.getLogradouro())
                .numeroImovel(entity.getNumeroImovel())
                .build();
    }

    /**
     * Map.of throws NullPointerException on a null value, so each getter here must return non-null
     * once the entity exists. The map it returns is immutable.
     */
    private static Map<String, Object> createDebito(Debito entity) {
        if (entity == null) {
            return null;
        }
        return Map.of("id", entity.getId(),
                "exercicio", entity.getExercicio(),
                "guiaRecolhimento", entity.getGuiaRecolhimento(),
                "subDivida", entity.getSubDivida());
    }

    private static Map<String, Object> createBoleto(Bloqueto entity) {
        if (entity == null) {
            return null;
        }
        // The key "exercicio" carries the value of getExercicioBloqueto.
        return Map.of("id", entity.getId(),
                "bloqueto", entity.getBloqueto(),
                "exercicio", entity.getExercicioBloqueto());
    }

    private static Map<String, Object> createPagamento(Pagamento entity) {
        if (entity == null) {
            return null;
        }
        // "id" maps to the whole composite id object, and its entidade, exercicio and pagamento
        // parts are also listed as separate entries.
        return Map.of("id", entity.getId(),
                "entidade", entity.getId().getEntidade(),
                "exercicio", entity.getId().getExercicioPagamento(),
                "pagamento", entity.getId().getPagamento());
    }
}
