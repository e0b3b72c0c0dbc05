/*
 * Carries a document type's settings between layers and builds itself from a DocumentoTipo entity
 * through the static factory, with Lombok generating accessors, equals, hashCode and toString. The
 * factory copies the flags one by one, turns nested entity lists into their own DTOs through each
 * DTO's from method, and puts finalidades and assinaturas in a set order. A null entity or a null
 * entity list leaves the matching list fields as the empty lists they start with, so callers get
 * empty lists rather than null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.DocumentoTipoOutros;
import br.com.ralronex.tributos.domain.GrupoDocumento;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoValidadeDocumento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.Valid;

import lombok.Data;

import static java.util.Comparator.naturalOrder;
import static java.util.Comparator.nullsLast;
import static java.util.Optional.ofNullable;

@Data
public class DocumentoTipoDTO {
    private Long id;
    private String descricao;
    private Boolean impressaoWeb;
    private Boolean porCadastroGeral;
    private Boolean ativo;
    private Boolean exigeProcesso;
    private Boolean possuiCabecalho;
    private Boolean possuiRodape;
    private Boolean possuiObservacao;
    private Boolean possuiHistorico;
    private Boolean armazenarComoPdf;
    private Boolean maisDeUmLayout;
    private Boolean verificaDebitoPendente;
    /**
     * Starts as an empty list so a DTO made from a null entity, or from an entity without this
     * list, still exposes a non-null list.
     */
    private List<DocumentoTipoDividaDTO> dividasValidacaoDebito = new ArrayList<>();
    private Boolean verificaAssinaturaDigital;
    private Boolean exigeProjeto;
    private Long assunto;
    private Boolean geraDocumentoCentral;
    private Long validadeDia;
    private LocalDate validadeData;
    private String validade;
    private Relatorio relatorio;
    private Boolean habilitaDataEmissao;
    private Boolean habilitaNumeroPrancha;
    private Boolean habilitaNumeroPgd;
    private Boolean habilitaPrimeiroAlvara;
    private Boolean habilitaEdicao;
    private Boolean habilitaDataPrimeiroAlvara;
    private List<TipoCadastro> tiposCadastro = new ArrayList<>();
    @Valid
    private List<DocumentoTipoAssinaturaDTO> assinaturas = new ArrayList<>();
    @Valid
    private List<DocumentoTextoDTO> textos = new ArrayList<>();
    private List<DocumentoTipoOutros> outros = new ArrayList<>();
    private List<Relatorio> relatorios = new ArrayList<>();
    private List<DocumentoFinalidadeDTO> finalidades = new ArrayList<>();
    private List<GrupoDocumento> gruposDocumento = new ArrayList<>();
    private Boolean exigeFinalidade;
    private Boolean habilitaDataVencimento;
    private Boolean encerraDocumentoAnterior;
    private Boolean aceitaCaucao;

    /**
     * Returns a new DTO on every call; with a null entity every wrapper field stays null and every
     * list stays empty.
     */
    public static DocumentoTipoDTO of(DocumentoTipo entity) {
        DocumentoTipoDTO dto = new DocumentoTipoDTO();
        if (Objects.nonNull(entity)) {
            dto.setId(entity.getId());
            dto.setDescricao(entity.getDescricao());
            // ativo is the negation of the entity's inativo flag, so an inactive entity gives
            // ativo false.
            dto.setAtivo(!entity.getInativo());
            dto.setExigeProcesso(entity.getExigeProcesso());
            dto.setImpressaoWeb(entity.getImpressaoWeb());
            dto.setPorCadastroGeral(entity.getPorCadastroGeral());
            dto.setPossuiCabecalho(entity.getPossuiCabecalho());
            dto.setPossuiRodape(entity.getPossuiRodape());
            dto.setPossuiObservacao(entity.getPossuiObservacao());
            dto.setPossuiHistorico(entity.getPossuiHistorico());
            dto.setArmazenarComoPdf(entity.getArmazenarComoPdf());
            dto.setMaisDeUmLayout(entity.getMaisDeUmLayout());
            dto.setVerificaDebitoPendente(entity.getVerificaDebitoPendente());
            // A missing entity list becomes an empty result list instead of null, and each element
            // is converted by DocumentoTipoDividaDTO.from in the original order.
            dto.setDividasValidacaoDebito(ofNullable(entity.getDividasValidacaoDebito()).orElse(Collections.emptyList()).stream().map(DocumentoTipoDividaDTO::from).collect(Collectors.toList()));
            dto.setVerificaAssinaturaDigital(entity.getVerificaAssinaturaDigital());
            dto.setExigeProjeto(entity.getExigeProjeto());
            dto.setAssunto(entity.getAssunto());
            dto.setGeraDocumentoCentral(entity.getGeraDocumentoCentral());
            // Widens the entity's Integer to the DTO's Long, so 30 becomes 30L, while null passes
            // through as null.
            dto.setValidadeDia(ofNullable(entity.getValidadeDia()).map(Integer::longValue).orElse(null));
            dto.setValidadeData(entity.getValidadeData());
            // Stores the enum's value string rather than the enum itself; no validity type gives a
            // null string.
            dto.setValidade(ofNullable(entity.getValidade()).map(TipoValidadeDocumento::getValue).orElse(null));
            dto.setRelatorio(entity.getRelatorio());
            dto.setHabilitaDataEmissao(entity.getHabilitaDataEmissao());
            dto.setHabilitaNumeroPrancha(entity.getHabilitaNumeroPrancha());
            dto.setHabilitaNumeroPgd(entity.getHabilitaNumeroPgd());
            dto.setHabilitaPrimeiroAlvara(entity.getHabilitaPrimeiroAlvara());
            dto.setHabilitaDataPrimeiroAlvara(entity.getHabilitaDataPrimeiroAlvara());
            dto.setHabilitaEdicao(entity.getHabilitaEdicao());
            dto.setHabilitaDataVencimento(entity.getHabilitaDataVencimento());
            dto.setEncerraDocumentoAnterior(entity.getEncerraDocumentoAnterior());
            dto.setAceitaCaucao(entity.getAceitaCaucao());
            // Assigned only when present, so a null entity list keeps the default empty list.
            ofNullable(entity.getRelatorios()).ifPresent(dto::setRelatorios);
            dto.setExigeFinalidade(entity.getExigeFinalidade());
            // Orders purposes by exercicio ascending, then by descricao, with a null descricao
            // compared as the empty string so it sorts first. Example: (2023,"B"), (2023,null),
            // (2022,"Z") becomes (2022,"Z"), (2023,null), (2023,"B").
            if(Objects.nonNull(entity.getFinalidades()))
                dto.setFinalidades(entity.getFinalidades().stream().map(DocumentoFinalidadeTributosDTO::from)
                        .sorted(Comparator.comparing(DocumentoFinalidadeDTO::getExercicio)
                                .thenComparing(finalidadeDTO -> Objects.nonNull(finalidadeDTO.getDescricao()) ? finalidadeDTO.getDescricao() : ""))
                        .collect(Collectors.toList()));
            // nullsLast plus reversed puts signatures with no periodoFinal first, then the rest
            // from the latest end period to the earliest, because reversing the whole comparator
            // also flips where the nulls go.
            if(Objects.nonNull(entity.getAssinaturas()))
                dto.setAssinaturas(entity.getAssinaturas().stream().map(DocumentoTipoAssinaturaDTO::from).sorted(Comparator.comparing(DocumentoTipoAssinaturaDTO::getPeriodoFinal,nullsLast(naturalOrder())).reversed()).collect(Collectors.toList()));
            ofNullable(entity.getTiposCadastro()).ifPresent(dto::setTiposCadastro);
            // Each text is converted by DocumentoTextoDTO.from, keeping the entity's order;
            // without texts the empty default list stays.
            ofNullable(entity.getTextos()).ifPresent(textos ->
                dto.setTextos(textos.stream().map(DocumentoTextoDTO::from).collect(Collectors.toList())));
            ofNullable(entity.getOutros()).ifPresent(dto::setOutros);
            ofNullable(entity.getGruposDocumento()).ifPresent(dto::setGruposDocumento);
        }
        return dto;
    }
}
