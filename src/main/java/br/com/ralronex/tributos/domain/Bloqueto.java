/*
 * JPA entity for one payment slip row in TRIBBLOQUETO, holding its barcode, typed-line fields,
 * dates, Pix and card data, and the split amounts (principal, juros, multa, correção, desconto,
 * honorário). Instances come from one of two factories, fed by either a debt-negotiation DTO or a
 * Fintel DTO, and gain a random validation code just before insert. The linked BoletoDebito rows
 * are the source for the amount columns: atualizaValoresBoleto folds them into those columns, and
 * the check methods walk each debit down to its parcel situation. The slip can also be turned into
 * two DTOs and rendered as barcode and QR code images.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.core.utils.GeraImagemCodigoBarras;
import br.com.ralronex.tributos.converter.OrigemEmissaoConverter;
import br.com.ralronex.tributos.converter.TipoBloquetoConverter;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.DocumentoAutenticadoDTO;
import br.com.ralronex.tributos.dto.fintel.BloquetoFintelDTO;
import br.com.ralronex.tributos.dto.negociacaodebito.GeraBoletoNegociacaoDTO;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixUtil;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.validator.constraints.Length;

import static br.com.ralronex.tributos.domain.TipoBloqueto.AGRUPADO;
import static br.com.ralronex.tributos.security.SecurityUtils.getUserAise;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.time.LocalDateTime.now;
import static javax.persistence.CascadeType.ALL;
import static javax.persistence.FetchType.LAZY;
import static org.apache.commons.codec.digest.DigestUtils.md5Hex;

/**
 * Equality, hash code and toString use only id, so the lazy associations are left out of all
 * three.
 */
@Getter
@Setter
@Entity
@Table(name = "TRIBBLOQUETO")
@DynamicUpdate
@NoArgsConstructor
@EqualsAndHashCode(of = {"id"})
@ToString(of = {"id"})
public class Bloqueto implements EloEntity<Long>, Serializable {

    private static final Long TIPODOCUMENTO_BLOQUETO = 100L;

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBBLOQUETO_ID")
    private Long id;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicioBloqueto;

    // Its sequence name carries placeholders for entidade and exercicioBloqueto; together with
    // those two fields this number forms the three-column key that the debitos join matches on.
    @NotNull
    @EloSequence(sequenceName = "s05bloqueto_#{entidade}_#{exercicioBloqueto}")
    private Long bloqueto;

    // Cascades every operation to the Pessoa, and the pessoa column is excluded from updates, so
    // it keeps its inserted value.
    @OneToOne(cascade = {ALL},
              fetch = LAZY)
    @JoinColumn(name = "pessoa",
                referencedColumnName = "pessoa",
                updatable = false,
                nullable = false)
    private Pessoa pessoa;

    // campo1 to campo5 hold up to 20 characters each; their getters turn null into "" and
    // getLinhaDigitavel joins them in order.
    @Length(max = 20)
    private String campo1;

    @Length(max = 20)
    private String campo2;

    @Length(max = 20)
    private String campo3;

    @Length(max = 20)
    private String campo4;

    @Length(max = 20)
    private String campo5;

    @Column(name = "codigo_baixa")
    private BigDecimal codigoBaixa;

    @Length(max = 100)
    private String codigoBarras;

    @Length(max = 100)
    private String codigoBarrasExterno;

    @Length(max = 60)
    private String codigoBarrasFormatado;

    @Length(max = 2)
    private String modalidadeCarteira;

    @Length(max = 1)
    private String dvNossoNumero;

    // Stored through BooleanToStringConverter, as are impresso, pago and cancelado.
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Corrigido")
    private Boolean corrigido = FALSE;

    private LocalDate dataEmissao;

    private LocalDate dataLimitePagamento;

    private LocalDate dataVencimento;

    private Boolean direitoDescontoCotaUnica = FALSE;

    private Long formaPagamento;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Impresso")
    private Boolean impresso = false;

    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "modelobloqueto")
    private ModeloBoleto modeloBloqueto;

    @ManyToOne(fetch = LAZY)
    @JoinColumn(name = "motivodesconto",
                referencedColumnName = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    @Length(max = 40)
    private String nossoNumero;

    private Integer numeroImpressao = 0;

    @Length(max = 4000)
    private String observacao;

    @Convert(converter = OrigemEmissaoConverter.class)
    private OrigemEmissao origemEmissao;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Pago")
    private Boolean pago = false;

    @Column(name = "sub_seq_pref")
    private Integer subSeqPref;

    @Convert(converter = TipoBloquetoConverter.class)
    private TipoBloqueto tipoBloqueto;

    @Length(max = 250)
    private String usuario;

    private Boolean utilizaValorBloqueto = false;

    @Column(name = "ano_div_pref")
    private Integer anoDivPref;

    private Boolean bloquetoGeradoBaixaAutomatica = false;

    private Integer cadastroInvalido;

    // Amounts start at zero so the Fintel factory can add into them directly and getValorBloqueto
    // works on a new instance.
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorPrincipal = BigDecimal.ZERO;

    @Length(max = 100)
    private String codigoValidacao;

    // Matched on entidade, exercicioBloqueto and bloqueto; those columns are neither inserted nor
    // updated through this mapping. Debits removed from the list are deleted through
    // orphanRemoval, and they are the input to every sum and check method below.
    @OneToMany(cascade = ALL,
               orphanRemoval = true,
               fetch = LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade",
                        referencedColumnName = "entidade",
                        updatable = false,
                        insertable = false),
            @JoinColumn(name = "exercicioBloqueto",
                        referencedColumnName = "exercicioBloqueto",
                        updatable = false,
                        insertable = false),
            @JoinColumn(name = "bloqueto",
                        referencedColumnName = "bloqueto",
                        updatable = false,
                        insertable = false)
    })
    private List<BoletoDebito> debitos = new ArrayList<>();

    // Composite join on tipoCadastro and cadastroGeral, kept out of JSON output and the metamodel.
    @ManyToOne(fetch = LAZY)
    @JoinColumns({
            @JoinColumn(name = "tipoCadastro",
                        referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral",
                        referencedColumnName = "cadastroGeral")
    })
    @JsonIgnore
    @MetaModelIgnore
    private CadastroGeral cadastroGeral;

    private Long parcelaCotaUnica = 0L;

    private Long diasAdiadosVencimento = 0L;

    private Boolean registroOnline = false;

    @Column(name = "textoqrcode")
    private String textoQrCode;

    @Column(name = "txidpix")
    private String txidPix;

    @Column(name = "linkpagcartao")
    private String linkPagamentoCartao;

    @Column(name = "codigosolicitacaocartao")
    private String codigoSolicitacaoCartao;

    @Column(name = "anoprocesso")
    private Long anoProcesso;

    @Column(name = "numeroprocesso")
    private Long numeroProcesso;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelado = Boolean.FALSE;

    @Column(name = "nossonumerogeradobanco")
    private String nossoNumeroGeradoBanco;

    private BigDecimal valorHonorario = BigDecimal.ZERO;

    @Column(name = "pgtonegociado")
    private Long pagamentoNegociado;

    @Column(name = "descricaocobranca")
    private String descricaoCobranca;

    // Builds an unsaved AGRUPADO slip for a negotiation, recording the current user from the
    // security context. debitos stays empty and the amounts stay zero, so the caller must add
    // debits and call atualizaValoresBoleto; barcode fields are not set here.
    public static Bloqueto from(GeraBoletoNegociacaoDTO dto,
                                ModeloBoleto modeloBoleto,
                                CadastroGeral cadastro,
                                Pessoa pessoa,
                                MotivoDeducao motivoDeducao,
                                Long formaPagamentoPadrao) {
        Bloqueto boleto = new Bloqueto();
        boleto.setOrigemEmissao(OrigemEmissao.AISE_WEB);
        boleto.setEntidade(dto.getEntidade());
        boleto.setExercicioBloqueto(dto.getExercicio());
        boleto.setTipoBloqueto(AGRUPADO);
        boleto.setDataEmissao(dto.getDataEmissao());
        boleto.setDireitoDescontoCotaUnica(false);
        boleto.setUtilizaValorBloqueto(true);
        boleto.setUsuario(getUserAise());
        boleto.setFormaPagamento(formaPagamentoPadrao);
        boleto.setDataVencimento(dto.getDataVencimento());
        boleto.setModeloBloqueto(modeloBoleto);
        boleto.setCadastroGeral(cadastro);
        boleto.setPessoa(pessoa);
        boleto.setObservacao(dto.getObservacao());
        boleto.setMotivoDeducao(motivoDeducao);
        return boleto;
    }

    // Builds a slip from a Fintel record. getCodigoBarra must be non-null and at least 27
    // characters long, or substring throws; exactly 27 gives an empty nossoNumero.
    public static Bloqueto from(BloquetoFintelDTO bloquetoFintel) {
        Bloqueto boleto = new Bloqueto();
        boleto.setUtilizaValorBloqueto(true);
        boleto.setCodigoBarras(bloquetoFintel.getCodigoBarra());
        // o nosso número é o trecho do código de barras a partir da posição 27
        boleto.setNossoNumero(bloquetoFintel.getCodigoBarra().substring(27));
        // Blank strings rather than null here and for the five line fields and
        // codigoBarrasFormatado, so getLinhaDigitavel returns "".
        boleto.setDvNossoNumero("");
        boleto.setDataVencimento(bloquetoFintel.getDataVencimento());
        boleto.setDataEmissao(bloquetoFintel.getDataEmissao());
        boleto.setDataLimitePagamento(bloquetoFintel.getDataValidade());
        boleto.setCampo1("");
        boleto.setCampo2("");
        boleto.setCampo3("");
        boleto.setCampo4("");
        boleto.setCampo5("");
        boleto.setCodigoBarrasFormatado("");
        // Adds each group's components to the zero-initialised totals; with groups of principal 10
        // and 15 the slip ends with 25. Every component must be non-null. valorHonorario is not
        // accumulated and stays zero.
        bloquetoFintel.getValoresAgrupados().getAgrupados().forEach(valor -> {
            boleto.setValorPrincipal(boleto.getValorPrincipal().add(valor.getValorPrincipal()));
            boleto.setValorJuros(boleto.getValorJuros().add(valor.getValorJuros()));
            boleto.setValorMulta(boleto.getValorMulta().add(valor.getValorMulta()));
            boleto.setValorCorrecao(boleto.getValorCorrecao().add(valor.getValorCorrecao()));
            boleto.setValorDesconto(boleto.getValorDesconto().add(valor.getValorDesconto()));
        });
        return boleto;
    }

    // Runs only before insert, so updates keep the code: the MD5 of a random UUID as 32 uppercase
    // hex characters, within the 100-character limit.
    @PrePersist
    public void prePersist() {
        codigoValidacao = md5Hex(UUID.randomUUID().toString()).toUpperCase();
    }

    // Folds all debits into a fresh BoletoDebito through BoletoDebito::add and reads its
    // getValorTotal; with no debits the result is whatever an empty BoletoDebito reports.
    public BigDecimal calculaValorBoleto() {
        return debitos.stream().reduce(new BoletoDebito(), BoletoDebito::add).getValorTotal();
    }

    // Same fold as calculaValorBoleto, but returns the total that includes acréscimos and
    // honorários.
    public BigDecimal calculaValorBoletoComAcrescimos() {
        return debitos.stream().reduce(new BoletoDebito(), BoletoDebito::add).getValorTotalComAcrescimosAndHonorarios();
    }

    // Copies the folded debit components into this slip's amount columns. Call it after any change
    // to debitos, or the stored amounts and getValorBloqueto go stale. The discount comes from
    // getValorTotalDesconto.
    public void atualizaValoresBoleto() {
        BoletoDebito valoresAcumulados = debitos.stream().reduce(new BoletoDebito(), BoletoDebito::add);
        valorPrincipal = valoresAcumulados.getValorPrincipal();
        valorJuros = valoresAcumulados.getValorJuros();
        valorMulta = valoresAcumulados.getValorMulta();
        valorCorrecao = valoresAcumulados.getValorCorrecao();
        valorDesconto = valoresAcumulados.getValorTotalDesconto();
        valorHonorario = valoresAcumulados.getValorHonorario();
    }

    // Sets the barcode and all five line fields from the DTO; codigoBarrasFormatado is left
    // unchanged.
    public void setCodigoBarras(CodigoBarrasDTO codigoBarrasDTO) {
        this.codigoBarras = codigoBarrasDTO.getCodigoBarras();
        this.campo1 = codigoBarrasDTO.getCampo1();
        this.campo2 = codigoBarrasDTO.getCampo2();
        this.campo3 = codigoBarrasDTO.getCampo3();
        this.campo4 = codigoBarrasDTO.getCampo4();
        this.campo5 = codigoBarrasDTO.getCampo5();
    }

    // Sets only the barcode; the five line fields keep their previous values.
    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    // Uses the null-safe getters, so missing fields just shorten the result: campo1 "123" with the
    // rest null gives "123".
    public String getLinhaDigitavel() {
        return getCampo1()
            .concat(getCampo2())
            .concat(getCampo3())
            .concat(getCampo4())
            .concat(getCampo5());
    }

    // Rendered anew from codigoBarras on every call; nothing is cached.
    public byte[] getCodigoBarrasImagem() {
        return GeraImagemCodigoBarras.getImagemAsPNG(codigoBarras);
    }

    // Rendered anew from textoQrCode on every call.
    public byte[] getQrCodeImagem() {
        return IntegracaoPixUtil.gerarImagemQrCodePix(textoQrCode);
    }

    public String getCampo1() {
        return Optional.ofNullable(campo1).orElse("");
    }

    public String getCampo2() {
        return Optional.ofNullable(campo2).orElse("");
    }

    public String getCampo3() {
        return Optional.ofNullable(campo3).orElse("");
    }

    public String getCampo4() {
        return Optional.ofNullable(campo4).orElse("");
    }

    public String getCampo5() {
        return Optional.ofNullable(campo5).orElse("");
    }

    // Principal plus multa, juros, correção and honorário, minus desconto; e.g. 100 + 2 + 1 + 0.5
    // + 0 − 10 = 93.5.
    public BigDecimal getValorBloqueto() {
        return getValorPrincipal()
            .add(getValorMulta())
            .add(getValorJuros())
            .add(getValorCorrecao())
            .add(getValorHonorario())
            .subtract(getValorDesconto());
    }

    // Delegates the comparison with the current date to DateUtils.
    public Boolean getVencido() {
        return DateUtils.isVencido(dataVencimento);
    }

    // True when any debit's parcel has a situation type whose value equals PAGO's value; each
    // check follows id, debitoParcelaTributo, debitoParcela and situacaoDebito, loading lazy links
    // as it goes. No debits gives false.
    public boolean validaSeBoletoComParcelaPaga(){
        return getDebitos().stream()
                .anyMatch(boletoDebito -> boletoDebito.getId().getDebitoParcelaTributo()
                        .getDebitoParcela().getSituacaoDebito().getTipoSituacaoParcela().getValue().equals(TipoSituacaoParcela.PAGO.getValue()));
    }

    // True when any linked parcel's situation type reports it cannot be written off; no debits
    // gives false.
    public boolean temParcelaNaoBaixavel() {
        return getDebitos().stream().anyMatch(
                boletoDebito -> !boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito().getTipoSituacaoParcela().isBaixavel());
    }

    // Lists each distinct parcel whose situation is not open, with its year, debt, sub-debt,
    // number and situation description, joined by "; ". With none, the text ends right after the
    // colon.
    public String getDescricaoParcelasBaixadas() {
        return "Boleto com parcelas já baixadas: " + getDebitos().stream()
                .map(bd -> bd.getId().getDebitoParcelaTributo().getDebitoParcela())
                .filter(dp -> !dp.getSituacaoDebito().isAberto())
                .distinct()
                .map(dp -> String.format("Ano %d Dívida %d Subdívida %d Parcela %d: %s",
                        dp.getId().getExercicio(),
                        dp.getId().getDivida(),
                        dp.getId().getSubDivida(),
                        dp.getId().getParcela(),
                        dp.getSituacaoDebito().getDescricao()))
                .collect(Collectors.joining("; "));
    }

    // Payment flag maps null to false, validity is taken from dataVencimento, and the requester
    // name and CPF/CNPJ are filled only when pessoa is present.
    public DocumentoAutenticadoDTO toDocumentoAutenticadoDTO() {

        DocumentoAutenticadoDTO documentoAutenticado = new DocumentoAutenticadoDTO();

        documentoAutenticado.setExercicio(exercicioBloqueto);
        documentoAutenticado.setTipoDocumento(TIPODOCUMENTO_BLOQUETO); // Bloqueto
        documentoAutenticado.setDescricao("BLOQUETO");
        documentoAutenticado.setDocumento(nossoNumero);
        if (Objects.nonNull(pessoa)) {
            documentoAutenticado.setRequerente(pessoa.getNome());
            documentoAutenticado.setCpfRequerente(pessoa.getCnpjCpf());
        }
        documentoAutenticado.setDataEmissao(dataEmissao);
        documentoAutenticado.setDataValidade(dataVencimento);
        documentoAutenticado.setCodigoBarras(codigoBarras);
        documentoAutenticado.setValorBloqueto(getValorBloqueto());
        documentoAutenticado.setPago(TRUE.equals(pago));

        return documentoAutenticado;
    }

    // True only when at least one debit carries a discount above zero and no deduction reason is
    // set.
    public boolean validaSePossuiDescontoSemMotivoDeducao() {
        Boolean possuiDesconto = getDebitos().stream()
                .anyMatch(boletoDebito -> boletoDebito.getValorTotalDesconto().compareTo(BigDecimal.ZERO) > 0);
        return possuiDesconto && Objects.isNull(motivoDeducao);
    }

    public boolean isCotaUnica() {
        return TipoBloqueto.COTA_UNICA.equals(this.tipoBloqueto);
    }

    // Only COTA_UNICA and RESTANTE slips allow this; a null tipoBloqueto gives false.
    public boolean permitePagamentoAposVencimento() {
        return TipoBloqueto.COTA_UNICA.equals(this.tipoBloqueto) ||
                TipoBloqueto.RESTANTE.equals(this.tipoBloqueto);
    }

    // Hashes the current timestamp, a random UUID and the convenio Pix key into 32 lowercase hex
    // characters, so calls at the same clock instant with the same key still differ. Needs
    // modeloBloqueto and its convenio to be non-null.
    public String generateTxIdPix() {
        return md5Hex(now().toString() + UUID.randomUUID().toString() + getModeloBloqueto().getConvenio().getChavePix());
    }

    // Sums totals with acréscimos and honorários only over debits whose parcel can still be
    // written off, the opposite filter to temParcelaNaoBaixavel; no matches gives ZERO.
    public BigDecimal somarValorTotalDebitosAbertosBoleto() {
        return getDebitos()
            .stream()
            .filter(parcelaAberta -> parcelaAberta.getId().getDebitoParcelaTributo().getDebitoParcela().getSituacaoDebito().getTipoSituacaoParcela().isBaixavel())
            .map(BoletoDebito::getValorTotalComAcrescimosAndHonorarios)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    // Line fields go out as "" rather than null. valorHonorario has no field of its own in the DTO
    // and reaches it only through valorAPagar.
    @JsonIgnore
    public BloquetoDTO toBloquetoDTO() {
        BloquetoDTO boletoDTO = new BloquetoDTO();

        boletoDTO.setId(this.getId());
        boletoDTO.setEntidade(this.getEntidade());
        boletoDTO.setExercicioBloqueto(this.getExercicioBloqueto());
        boletoDTO.setBloqueto(this.getBloqueto());
        boletoDTO.setCodigoBarras(this.getCodigoBarras());
        boletoDTO.setDataEmissao(this.getDataEmissao());
        boletoDTO.setDataVencimento(this.getDataVencimento());
        boletoDTO.setValorPrincipal(this.getValorPrincipal());
        boletoDTO.setValorJuros(this.getValorJuros());
        boletoDTO.setValorMulta(this.getValorMulta());
        boletoDTO.setValorCorrecao(this.getValorCorrecao());
        boletoDTO.setValorDesconto(this.getValorDesconto());
        boletoDTO.setCampo1(this.getCampo1());
        boletoDTO.setCampo2(this.getCampo2());
        boletoDTO.setCampo3(this.getCampo3());
        boletoDTO.setCampo4(this.getCampo4());
        boletoDTO.setCampo5(this.getCampo5());
        boletoDTO.setCodigoValidacao(this.getCodigoValidacao());
        boletoDTO.setNossoNumero(this.getNossoNumero());
        boletoDTO.setLinhaDigitavel(this.getLinhaDigitavel());
        // valorAPagar sums principal, juros, multa, correcao and valorHonorario minus desconto,
        // matching getValorBloqueto.
        boletoDTO.setValorAPagar(this.getValorPrincipal()
                .add(this.getValorJuros())
                .add(this.getValorMulta())
                .add(this.getValorCorrecao())
                .add(this.getValorHonorario())
                .subtract(this.getValorDesconto())
        );
        boletoDTO.setTextoQrCode(this.getTextoQrCode());

        return boletoDTO;
    }

    // True when the due date is on or after the reference date, so a slip due that same day counts
    // as not overdue. dataVencimento must be non-null.
    public boolean naoVencido(LocalDate dataReferencia) {
        return dataVencimento.isAfter(dataReferencia) || dataVencimento.isEqual(dataReferencia);
    }

}
