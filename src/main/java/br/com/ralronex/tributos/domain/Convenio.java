/*
 * Persists a bank collection agreement: its bank, account, barcode type, file layouts, payment and
 * Pix options, tolerance limits, and optional per-agreement credentials and certificate. The bank
 * account and the two file layouts are resolved by composite keys that reuse this row's entidade
 * and modulo columns. The instance methods read the flag fields and the credential list to decide
 * whether webhooks are allowed and whether this agreement supplies its own credential or
 * certificate. The static helpers wrap those checks and return the agreement id when its own
 * settings apply, otherwise null.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.ModuloEnum;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hash code use only id, so two instances with the same id are equal whatever their
 * other fields hold.
 */
@Entity
@Table(name = "TRIBCONVENIO")
@Data
@EqualsAndHashCode(of = "id")
public class Convenio implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "SEQ_CONVENIO")
    private Long id;
    @NotNull(message = "Entidade é obrigatória")
    private Long entidade;
    @EloSequence(sequenceName = "S05CONVENIO_#{entidade}")
    private Long convenio;
    @NotNull(message = "Tipo de codigo de barras é obrigatório")
    private TipoCodigoBarras tipoCodigoBarras;
    @Length(max = 50)
    @NotNull(message = "Descrição é obrigatória")
    private String descricao;
    /**
     * The account is looked up by the pair (entidade, contabancaria); entidade comes in as a
     * formula, so this association only writes contabancaria and entidade is set through its own
     * field.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(column = @JoinColumn(name = "contabancaria", referencedColumnName = "contabancaria"))
    })
    @NotNull(message = "Conta bancária é obrigatória")
    private ContaBancaria contaBancaria;
    private Long diaRepasse;
    @Length(max = 10)
    private String carteira;
    @Length(max = 20)
    private String numeroConvenio;
    @Length(max = 20)
    private String codigoCedente;
    private Long sequenciaArquivoEnvio;
    private Long sequenciaArquivoRetorno;
    /**
     * Defaults to the tax module value and is also half of the key for both file layouts below, so
     * changing it changes which layouts resolve.
     */
    @Length(max = 2)
    private String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();
    /**
     * The send layout is resolved by the pair (modulo, modeloarquivoenvio).
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
            @JoinColumnOrFormula(formula = @JoinFormula(value = "modulo", referencedColumnName = "modulo")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "modeloarquivoenvio", referencedColumnName = "modeloarquivo"))
    })
    private ModeloArquivo modeloArquivoEnvio;

    /**
     * Same pattern as the send layout, keyed on modeloarquivoretorno.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas(value = {
            @JoinColumnOrFormula(formula = @JoinFormula(value = "modulo", referencedColumnName = "modulo")),
            @JoinColumnOrFormula(column = @JoinColumn(name = "modeloarquivoretorno", referencedColumnName = "modeloarquivo"))
    })
    private ModeloArquivo modeloArquivoRetorno;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "banco")
    @NotNull(message = "Banco é obrigatório")
    private Banco banco;
    /**
     * Like the other Boolean flags here, stored as a string through the converter; a null flag
     * counts as off in the methods below.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean debitoAutomatico;
    @Length(max = 150)
    private String nomeArquivo;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean loteManual;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean validaBloquetoLoteManual;
    @NotNull(message = "Diferença máxima (valor) é obrigatório")
    private BigDecimal maximaDiferencaValor;
    @NotNull(message = "Diferença máxima (percentual) é obrigatório")
    private BigDecimal maximaDiferencaPercentual;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean buscaCodigoBarrasExterno;

    @Length(max = 2)
    private String codigoPosto;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean geraArquivoRetorno;
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean registraBoletoOnline;
    @NotNull(message = "Desconto máximo permitido é obrigatório")
    private BigDecimal descontoMaximoPermitido;
    @Column(name ="chavepix")
    private String chavePix;
    @Column(name ="utilizapix")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean utilizaPix;
    @Column(name ="webhook_pix_ativo")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean webhookPixAtivo;
    private Long nossoNumeroIniCresol;
    private Long nossoNumeroFimCresol;

    @Column(name ="criarlotepgtpix")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean criarLotePgtPix;
    @Column(name ="importapagamentosviaapi")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean importaPagamentosViaApi;
    @Column(name ="habilitaedicaodatascontabeis")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean habilitaEdicaoDatasContabeis;
    
    @Column(name ="idcadastrowebhook")
    private String idCadastroWebHook;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "entidaderegistro")
    private Entidade entidadeRegistro;

    @Column(name ="importarapenasocorreliquidacao")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean importarApenasOcorrenciaLiquidacao;

    @Column(name ="cancelboletorestcotaunicapaga")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelarBoletoRestanteCotaUnicaPaga;

    @Column(name ="boletohibridopix")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean boletoHibridoComPix;

    @Column(name ="concedecreditoautopagomenor")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean concedeCreditoAutomaticoPagoAMenor;

    @Column(name ="credenciaisporconvenio")
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean credenciaisPorConvenio;

    /**
     * The join column lives in the credential table; with orphanRemoval, a credential removed from
     * this list is deleted on flush.
     */
    @OneToMany(orphanRemoval = true, cascade = CascadeType.ALL)
    @JoinColumn(name = "convenio")
    private List<ConvenioCredencial> credenciais = new ArrayList<>();

    /**
     * Inverse side: the certificate's convenio field owns the link, so the setter below must fill
     * it or the foreign key is not written.
     */
    @OneToOne(mappedBy = "convenio", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    private ConvenioCertificado certificadoConvenio;

    /**
     * Sets the back-reference before storing, keeping both sides consistent; null only drops this
     * side, and orphanRemoval then deletes the previous certificate.
     */
    public void setCertificadoConvenio(ConvenioCertificado certificadoConvenio) {
        if (certificadoConvenio != null) {
            certificadoConvenio.setConvenio(this);
        }
        this.certificadoConvenio = certificadoConvenio;
    }

    /**
     * True when any of the three flags is TRUE; null and FALSE both count as off. Example:
     * utilizaPix null and registraBoletoOnline TRUE gives true.
     */
    public boolean permiteWebhook() {
        return Boolean.TRUE.equals(utilizaPix) || Boolean.TRUE.equals(registraBoletoOnline) || Boolean.TRUE.equals(boletoHibridoComPix);
    }

    /**
     * Empty unless credenciaisPorConvenio is TRUE; otherwise returns the first credential whose
     * parametro equals the enum's value and whose valor is not blank. A blank entry is skipped, so
     * a later duplicate with a value is returned instead.
     */
    @JsonIgnore
    public Optional<String> getCredencial(ParametroGeralEnum parametro) {
        if (!Boolean.TRUE.equals(credenciaisPorConvenio)) {
            return Optional.empty();
        }
        return credenciais.stream()
                .filter(c -> parametro.getValue().equals(c.getParametro()))
                .map(ConvenioCredencial::getValor)
                .filter(StringUtils::isNotBlank)
                .findFirst();
    }

    /**
     * Needs the per-agreement flag TRUE, a linked certificate, and that certificate's own check to
     * pass; reading it may load the lazy association.
     */
    @JsonIgnore
    public boolean possuiCertificadoProprio() {
        return Boolean.TRUE.equals(credenciaisPorConvenio) && certificadoConvenio != null && certificadoConvenio.possuiCertificado();
    }

    /**
     * Returns the id only for a non-null agreement with a usable credential for the parameter; an
     * unsaved agreement still yields null because its id is null.
     */
    public static Long idSeCredencialPropria(Convenio convenio, ParametroGeralEnum parametro) {
        return convenio != null && convenio.getCredencial(parametro).isPresent() ? convenio.getId() : null;
    }

    /**
     * The credential is checked first and the certificate is the fallback. Example: no credential
     * for the parameter but the flag is TRUE and a certificate is present gives the id; neither
     * gives null.
     */
    public static Long idSeCredencialOuCertificadoProprio(Convenio convenio, ParametroGeralEnum parametro) {
        Long idPorCredencial = idSeCredencialPropria(convenio, parametro);
        if (idPorCredencial != null) {
            return idPorCredencial;
        }
        return convenio != null && convenio.possuiCertificadoProprio() ? convenio.getId() : null;
    }
}
