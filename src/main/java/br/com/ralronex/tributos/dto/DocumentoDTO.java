/*
 * DocumentoDTO flattens a Documento entity and its optional associations into plain fields for
 * transport, and can merge its debt items by parcel. from(Documento) copies the entity's scalar
 * fields and then unpacks each association only when it is present, so a missing association
 * leaves its fields null instead of failing. fromWithDocumentoItemDividaAtivas runs from and then
 * fills documentoDividaAtivaDTO, but only for the certidão de dívida ativa type. The two-argument
 * from is a smaller projection that adds a caller-supplied print URL.
 * agruparDocumentosDividaAtivaPorParcela works on the filled list: it sums amounts per parcel and
 * returns the groups sorted.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoHistoricoSituacao;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates accessors, a no-arg constructor, toString, and equals/hashCode over every field
 * below, including the mutable lists, so two DTOs are equal only when all their collections match
 * as well.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@ToString
public class DocumentoDTO {
    private Long id;
    private Long idCadastro;
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    private BigDecimal valorVenalInformado;
    private String nomeRequerente;
    private String cpfRequerente;
    private TipoPessoa tipoPessoaRequerente;
    private Long exercicio;
    private Long tipoDocumento;
    private String descricaoTipoDocumento;
    private Long documento;
    private String url;
    private String codigoValidacao;
    private String usuario;
    private String cpfCnpj;
    private Boolean geraDocumentoCentral;
    private LocalDate dataEmissao;
    private LocalDate dataValidade;
    private String finalidade;
    private String subTipo;
    private String subTipoDescricao;
    private Long idProcesso;
    private Long exercicioProcesso;
    private String pessoaNome;
    private PessoaDTO pessoa;
    private Long fundamentoLegalCdaId;
    private String fundamentoLegalCdaTitulo;
    private Long codigoPessoa;
    private String tipoPessoa;
    private String situacaoDescricao;
    private Long situacaoId;
    private String tipoLogradouro;
    private Long logradouroId;
    private String logradouro;
    private String enderecoNumero;
    private Long bairroId;
    private String bairro;
    private Long cep;
    private String cidade;
    private String unidadeFederacao;
    private String complemento;
    private CadastroImobiliarioLocalizacaoDTO cadastroImobiliarioLocalizacaoDTO;
    /**
     * These three lists start empty, so a DTO made by the no-arg constructor can be streamed at
     * once; from replaces documentoPessoasDTO only when the entity's collection is non-null.
     */
    private List<DocumentoPessoasDTO> documentoPessoasDTO = new ArrayList<>();
    private List<DocumentoDividaAtivaDTO> documentoDividaAtivaDTO = new ArrayList<>();
    private List<DocumentoItemPeticaoDTO> documentosItensPeticaoDTO = new ArrayList<>();
    private Boolean cancelado;
    private LocalDate dataCancelamento;
    private String usuarioCancelamento;
    private String observacaoCancelamento;
    /**
     * This holds the entity's own DocumentoHistoricoSituacao objects, not DTOs; from stores the
     * entity's collection reference as-is.
     */
    private List<DocumentoHistoricoSituacao> listaHistoricoSituacao;
    private String modulo;
    private String tipoRelatorio;
    private Long relatorio;
    private String observacao;
    private Boolean exclusaoLogica;
    private EnvioPeticaoDTO envioPeticaoDTO;
    private  Boolean enviadoProcuradoria;
    private LocalDateTime dataEnvioProcuradoria;
    private DocumentoArquivoUnicoDTO documentoArquivoUnicoDTO;
    private LocalDateTime dataArquivoUnificadoGerado;
    private UUID idLaudo;
    private String urlArquivoAssinado;
    /**
     * Defaults to FALSE for a fresh DTO, but from overwrites it with whatever the entity returns,
     * null included.
     */
    private Boolean substituido = Boolean.FALSE;
    private Boolean editado = Boolean.FALSE;
    private String processoSei;
    private Boolean armazenarComoPdf;
    private Boolean habilitaEdicao;
    private Boolean maisDeUmLayout;
    private String codigoPgd;
    private String numeroPrimeiroAlvara;
    private String anoEmissaoAlvara;
    private String codigoPrancha;
    private Long numeroProjeto;
    private Long exercicioProjeto;
    private BigDecimal areaAcrescimoOrDecrescimo;
    private LocalDate dataPrimeiroAlvara;
    private List<CertidaoDividaAtivaDebitoHonorarioDTO> certidaoDividaAtivaDebitoHonorarioDTO = new ArrayList<>();
    private String numeroPaf;
    private String processoJudicial;


    /**
     * Builds the full DTO and adds the converted debt items only when the entity's type code
     * equals the CDA code; for any other type documentoDividaAtivaDTO stays the empty default
     * list.
     */
    public static DocumentoDTO fromWithDocumentoItemDividaAtivas(Documento documento) {
        DocumentoDTO documentoDTO = DocumentoDTO.from(documento);
        if (TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo().equals(documento.getTipoDocumento())) {
            documentoDTO.setDocumentoDividaAtivaDTO(documento.getDocumentoItemDividaAtivas()
                    .stream()
                    .map(DocumentoDividaAtivaDTO::from)
                    .collect(Collectors.toList()));
        }
        return documentoDTO;
    }

    /**
     * Full mapping: plain fields are copied one-to-one first, then each association block runs
     * only if that association is non-null; the blocks fill separate fields, except
     * subTipoDescricao, which depends on tipoDocumento having been set earlier.
     */
    public static DocumentoDTO from(Documento documento) {
        DocumentoDTO documentoDTO = new DocumentoDTO();
        documentoDTO.setId(documento.getId());
        documentoDTO.setExercicio(documento.getExercicio());
        documentoDTO.setDocumento(documento.getDocumento());
        // The entity's requerente becomes nomeRequerente, and its getCnpjCpf value becomes cpfCnpj
        // below; the names on the two sides differ.
        documentoDTO.setNomeRequerente(documento.getRequerente());
        documentoDTO.setCpfRequerente(documento.getCpfRequerente());
        documentoDTO.setTipoPessoaRequerente(documento.getTipoPessoaRequerente());
        documentoDTO.setCodigoValidacao(documento.getCodigoValidacao());
        documentoDTO.setUsuario(documento.getUsuario());
        documentoDTO.setCpfCnpj(documento.getCnpjCpf());
        documentoDTO.setDataEmissao(documento.getDataEmissao());
        documentoDTO.setDataValidade(documento.getDataValidade());
        documentoDTO.setSubTipo(documento.getSubTipo());
        documentoDTO.setIdProcesso(documento.getIdProcesso());
        documentoDTO.setExercicioProcesso(documento.getExercicioProcesso());
        documentoDTO.setCancelado(documento.getCancelado());
        documentoDTO.setDataCancelamento(documento.getDataCancelamento());
        documentoDTO.setUsuarioCancelamento(documento.getUsuarioCancelamento());
        documentoDTO.setObservacaoCancelamento(documento.getObservacaoCancelamento());
        documentoDTO.setListaHistoricoSituacao(documento.getDocumentoHistoricoSituacoes());
        documentoDTO.setObservacao(documento.getObservacao());
        documentoDTO.setDataEnvioProcuradoria(documento.getDataEnvioProcuradoria());
        documentoDTO.setDataArquivoUnificadoGerado(documento.getDataArquivoUnificadoGerado());
        documentoDTO.setSubstituido(documento.getSubstituido());
        documentoDTO.setProcessoSei(documento.getProcessoSei());
        documentoDTO.setCodigoPgd(documento.getCodigoPgd());
        documentoDTO.setNumeroPrimeiroAlvara(documento.getNumeroPrimeiroAlvara());
        documentoDTO.setAnoEmissaoAlvara(documento.getAnoEmissaoAlvara());
        documentoDTO.setDataPrimeiroAlvara(documento.getDataPrimeiroAlvara());
        documentoDTO.setCodigoPrancha(documento.getCodigoPrancha());
        documentoDTO.setNumeroProjeto(documento.getNumeroProjeto());
        documentoDTO.setExercicioProjeto(documento.getExercicioProjeto());
        documentoDTO.setAreaAcrescimoOrDecrescimo(documento.getAreaAcrescimoOrDecrescimo());
        documentoDTO.setNumeroPaf(documento.getNumeroPaf());
        documentoDTO.setProcessoJudicial(documento.getProcessoJudicial());

        // Situação fills both description and id, or neither.
        Optional.ofNullable(documento.getSituacao()).ifPresent(situacaoDocumento -> {
            documentoDTO.setSituacaoDescricao(situacaoDocumento.getDescricao());
            documentoDTO.setSituacaoId(situacaoDocumento.getId());
        });

        // The person's data is written twice: as flat fields (pessoaNome, codigoPessoa,
        // tipoPessoa) and as a nested PessoaDTO. Both paths turn a null TipoPessoa into a null
        // string rather than calling getValue on it.
        Optional.ofNullable(documento.getPessoa()).ifPresent(pessoa -> {
            documentoDTO.setPessoaNome(pessoa.getNome());
            documentoDTO.setCodigoPessoa(pessoa.getId());
            documentoDTO.setTipoPessoa(
                    Objects.nonNull(pessoa.getTipoPessoa()) ? pessoa.getTipoPessoa().getValue() : null);
            documentoDTO.setPessoa(PessoaDTO.builder()
                    .nome(pessoa.getNome())
                    .tipoPessoa(Optional.ofNullable(pessoa.getTipoPessoa()).map(TipoPessoa::getValue).orElse(null))
                    .cnpjCpf(pessoa.getCnpjCpf())
                    .build());
        });

        Optional.ofNullable(documento.getFundamentoLegalCda()).ifPresent(fundamentoLegalCda -> {
            documentoDTO.setFundamentoLegalCdaId(fundamentoLegalCda.getId());
            documentoDTO.setFundamentoLegalCdaTitulo(fundamentoLegalCda.getTitulo());
        });

        Optional.ofNullable(documento.getDocumentoFinalidade()).ifPresent(
                finalidade -> documentoDTO.setFinalidade(finalidade.getDescricao()));
        // The tipo block sets tipoDocumento, which the subTipoDescricao step further down checks,
        // so this block has to run before that step.
        Optional.ofNullable(documento.getDocumentoTipo()).ifPresent(tipo -> {
            documentoDTO.setTipoDocumento(tipo.getId());
            documentoDTO.setDescricaoTipoDocumento(tipo.getDescricao());
            documentoDTO.setGeraDocumentoCentral(tipo.getGeraDocumentoCentral());
            // The report's composite id gives three fields, modulo, tipo and relatorio number; the
            // number is widened to Long. Without a report all three stay null.
            if (Objects.nonNull(tipo.getRelatorio())) {
                documentoDTO.setModulo(tipo.getRelatorio().getId().getModulo());
                documentoDTO.setTipoRelatorio(tipo.getRelatorio().getId().getTipoRelatorio().getTipo());
                documentoDTO.setRelatorio(tipo.getRelatorio().getId().getRelatorio().longValue());
            }
            documentoDTO.setArmazenarComoPdf(tipo.getArmazenarComoPdf());
            documentoDTO.setHabilitaEdicao(tipo.getHabilitaEdicao());
            documentoDTO.setMaisDeUmLayout(tipo.getMaisDeUmLayout());
        });

        // Cadastro address data: the number, CEP and complemento are copied directly, and bairro,
        // logradouro and cidade are each unpacked only when present.
        Optional.ofNullable(documento.getCadastroGeral()).ifPresent(cadastro -> {
            documentoDTO.setIdCadastro(cadastro.getId());
            documentoDTO.setTipoCadastro(cadastro.getTipoCadastro());
            documentoDTO.setCadastroGeral(cadastro.getCadastroGeral());
            documentoDTO.setEnderecoNumero(cadastro.getNumero());
            documentoDTO.setCep(cadastro.getCep());
            documentoDTO.setComplemento(cadastro.getComplemento());
            Optional.ofNullable(documento.getCadastroGeral().getBairro()).ifPresent(bairro -> {
                documentoDTO.setBairroId(bairro.getId());
                documentoDTO.setBairro(bairro.getDescricao());
            });
            Optional.ofNullable(documento.getCadastroGeral().getLogradouro()).ifPresent(logradouro -> {
                documentoDTO.setLogradouroId(logradouro.getId());
                documentoDTO.setLogradouro(logradouro.getDescricao());
            });
            Optional.ofNullable(documento.getCadastroGeral().getCidade()).ifPresent(cidade -> {
                documentoDTO.setCidade(cidade.getDescricao());
                documentoDTO.setUnidadeFederacao(cidade.getUnidadeFederacao());
            });
            documentoDTO.setExclusaoLogica(cadastro.getExclusaoLogica());
            // Tipo de logradouro hangs off the logradouro, so the logradouro must be checked for
            // null before its type is read.
            if (Objects.nonNull(documento.getCadastroGeral().getLogradouro())) {
                Optional.ofNullable(documento.getCadastroGeral().getLogradouro().getTipoLogradouro()).ifPresent(
                        tipoLogradouro -> documentoDTO.setTipoLogradouro(tipoLogradouro.getDescricao()));
            }
        });

        Optional.ofNullable(documento.getDocumentoPessoas()).ifPresent(docPessoas -> {
            documentoDTO.setDocumentoPessoasDTO(
                    docPessoas.stream().map(DocumentoPessoasDTO::from).collect(Collectors.toList()));
        });

        // Keys off the DTO's tipoDocumento and not the entity's, so subTipoDescricao is copied
        // only when a DocumentoTipo was found above.
        Optional.ofNullable(documentoDTO.getTipoDocumento()).ifPresent(tipoDocumento -> {
            documentoDTO.setSubTipoDescricao(documento.getSubTipoDescricao());
        });

       // Copied only when non-null; otherwise enviadoProcuradoria keeps its null default.
       Optional.ofNullable(documento.getEnviadoProcuradoria()).ifPresent(enviadoProc -> {
            documentoDTO.setEnviadoProcuradoria(documento.getEnviadoProcuradoria());
        });

        // Runs unconditionally and hands the whole entity to DocumentoArquivoUnicoDTO.from to
        // build the nested object.
        documentoDTO.setDocumentoArquivoUnicoDTO(DocumentoArquivoUnicoDTO.from(documento));


        Optional.ofNullable(documento.getUrlArquivoAssinado()).ifPresent(documentoDTO::setUrlArquivoAssinado);
        return documentoDTO;
    }

    /**
     * Light projection for printing: it assigns fields directly and sets url from urlImpressao.
     * Person, situação, address, tipoCadastro and the lists are not filled, so those keep their
     * defaults.
     */
    public static DocumentoDTO from(final Documento documento, String urlImpressao) {
        final DocumentoDTO dto = new DocumentoDTO();
        dto.id = documento.getId();
        // Only the cadastro number and exclusaoLogica are taken from the cadastro here; idCadastro
        // and tipoCadastro stay null.
        Optional.ofNullable(documento.getCadastroGeral()).ifPresent(cadastroGeral ->{
            dto.setCadastroGeral(cadastroGeral.getCadastroGeral());
            dto.setExclusaoLogica(cadastroGeral.getExclusaoLogica());
        });
        dto.exercicio = documento.getExercicio();
        Optional.ofNullable(documento.getDocumentoTipo())
                .ifPresent(tipoDocumento -> dto.setTipoDocumento(tipoDocumento.getId()));
        dto.documento = documento.getDocumento();
        dto.codigoValidacao = documento.getCodigoValidacao();
        dto.url = urlImpressao;
        dto.processoSei = documento.getProcessoSei();
        dto.codigoPgd = documento.getCodigoPgd();
        dto.numeroPrimeiroAlvara = documento.getNumeroPrimeiroAlvara();
        dto.anoEmissaoAlvara = documento.getAnoEmissaoAlvara();
        dto.dataPrimeiroAlvara = documento.getDataPrimeiroAlvara();
        dto.codigoPrancha = documento.getCodigoPrancha();
        dto.numeroProjeto = documento.getNumeroProjeto();
        dto.exercicioProjeto = documento.getExercicioProjeto();
        dto.areaAcrescimoOrDecrescimo = documento.getAreaAcrescimoOrDecrescimo();
        dto.processoJudicial = documento.getProcessoJudicial();

        return dto;
    }

    /**
     * Groups the debt items by a DebitoParcelaId key. entidade, this DTO's tipoCadastro value and
     * cadastroGeral are the same for every item, so items are in effect grouped by
     * exercicioDebito, divida, subDivida and parcela. tipoCadastro must be set, because getValue
     * is called on it. Grouping uses DebitoParcelaId's equality.
     */
    public List<DocumentoDividaAtivaDTO> agruparDocumentosDividaAtivaPorParcela(Long entidade) {
        Map<DebitoParcelaId, List<DocumentoDividaAtivaDTO>> documentosDividaAtivaAgrupadoPorParcela =
                this.getDocumentoDividaAtivaDTO().stream()
                        .collect(Collectors.groupingBy(
                                documentoDividaAtiva -> DebitoParcelaId.builder()
                                        .entidade(entidade)
                                        .exercicio(documentoDividaAtiva.getExercicioDebito())
                                        .tipoCadastro(this.getTipoCadastro().getValue())
                                        .cadastroGeral(this.getCadastroGeral())
                                        .divida(documentoDividaAtiva.getDivida())
                                        .subDivida(documentoDividaAtiva.getSubDivida())
                                        .parcela(documentoDividaAtiva.getParcela()).build(),

                                Collectors.toList()));

        List<DocumentoDividaAtivaDTO> documentosDividaAtivaAgrupado = new ArrayList<>();
        // The map is iterated in no guaranteed order, which is why the result is sorted at the
        // end.
        documentosDividaAtivaAgrupadoPorParcela.forEach((key, cdaList) -> {
            // The reduce uses the first item of each group as its accumulator and changes it in
            // place, so items in documentoDividaAtivaDTO are themselves altered. Example: two
            // items for parcel (2020, 1, 0, 3) with valor 100 and 50 become a single entry, the
            // first object, with valor 150; juros, multa, correção and total are summed the same
            // way.
            DocumentoDividaAtivaDTO cda = cdaList.stream().reduce((acumulator, item) -> {
                acumulator.setValor(acumulator.getValor().add(item.getValor()));
                acumulator.setValorJuros(acumulator.getValorJuros().add(item.getValorJuros()));
                acumulator.setValorMulta(acumulator.getValorMulta().add(item.getValorMulta()));
                acumulator.setValorCorrecao(acumulator.getValorCorrecao().add(item.getValorCorrecao()));
                acumulator.setValorTotal(acumulator.getValorTotal().add(item.getValorTotal()));
                return acumulator;
            }).orElseThrow(() -> new EloValidationException("Erro ao agrupar parcelas"));
            documentosDividaAtivaAgrupado.add(cda);
        });
        // Sorts by debt year, then divida, then subDivida, then parcela, each in the natural order
        // of its getter's type.
        Comparator<DocumentoDividaAtivaDTO> comparator =
                Comparator.comparing(DocumentoDividaAtivaDTO::getExercicioDebito)
                        .thenComparing(DocumentoDividaAtivaDTO::getDivida)
                        .thenComparing(DocumentoDividaAtivaDTO::getSubDivida)
                        .thenComparing(DocumentoDividaAtivaDTO::getParcela);

        // Returns a new list; the DTO's own documentoDividaAtivaDTO list is not replaced, although
        // the objects it holds may have been merged above.
        return documentosDividaAtivaAgrupado.stream().sorted(comparator).collect(Collectors.toList());
    }
}
