/*
 * Builds one transaction record of a CRA protest remittance, serialised by JAXB as XML attributes
 * plus a documentos element. It describes one debtor of one CDA title. The entity DTO fills both
 * the creditor and the drawer fields. The remittance item supplies the title's number and value
 * and the debtor's identity and address. The caller supplies the sequence numbers, the nosso
 * número and the Base64 document image. Many fields are sent as fixed zeros, "0" or empty strings,
 * so that every attribute is present.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.EntidadeDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Transaction record (tr, fields t01 to t52) of one debtor of a title (a CDA) in a CRA protest remittance. The
 * entity is the drawer (sacador) and the creditor (cedente); the debtor is the remittance item's person.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public class CraComarcaTransacaoDTO {

    /**
     * A single DateTimeFormatter shared by all calls; it is immutable, so concurrent builds can
     * use it.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("ddMMyyyy");

    /**
     * Record type 1, which from always sets to mark a transaction record, between header 0 and
     * trailer 9.
     */
    @XmlAttribute(name = "t01")
    private Long idTransacao;

    @XmlAttribute(name = "t02")
    private String codApresentante;

    @XmlAttribute(name = "t03")
    private String codCedenteTitulo;

    @XmlAttribute(name = "t04")
    private String nomeCedente;

    @XmlAttribute(name = "t05")
    private String nomeSacador;

    @XmlAttribute(name = "t06")
    private String numCnpjSacador;

    @XmlAttribute(name = "t07")
    private String enderecoSacador;

    @XmlAttribute(name = "t08")
    private String cepSacador;

    @XmlAttribute(name = "t09")
    private String cidadeSacador;

    @XmlAttribute(name = "t10")
    private String ufSacador;

    /**
     * Passed in by the caller rather than derived from the item.
     */
    @XmlAttribute(name = "t11")
    private Long nossoNumero;

    @XmlAttribute(name = "t12")
    private String especieTitulo;

    @XmlAttribute(name = "t13")
    private String numTitulo;

    @XmlAttribute(name = "t14")
    private String dataEmissaoTitulo;

    @XmlAttribute(name = "t15")
    private String dataVencimentoTitulo;

    @XmlAttribute(name = "t16")
    private String tipoMoeda;

    /**
     * Set to the CDA's total active-debt value, or to zero when the item has no protest or
     * document.
     */
    @XmlAttribute(name = "t17")
    private BigDecimal valorTitulo;

    /**
     * Starts equal to valorTitulo, because no payment is deducted here.
     */
    @XmlAttribute(name = "t18")
    private BigDecimal saldoTitulo;

    @XmlAttribute(name = "t19")
    private String pracaPagamento;

    @XmlAttribute(name = "t20")
    private String tipoEndosso;

    @XmlAttribute(name = "t21")
    private String infoAceite;

    /**
     * Numbers the debtors that share the same title, as the caller counts them; each debtor of one
     * CDA gets its own record.
     */
    @XmlAttribute(name = "t22")
    private Long sequencialDevedoresNoMesmoTitulo;

    @XmlAttribute(name = "t23")
    private String nomeDevedor;

    /**
     * 001 for a CNPJ, 002 for a CPF.
     */
    @XmlAttribute(name = "t24")
    private String tipoDocumentoDevedor;

    @XmlAttribute(name = "t25")
    private String numDocumentoDevedor;

    @XmlAttribute(name = "t26")
    private String rg;

    @XmlAttribute(name = "t27")
    private String enderecoDevedor;

    @XmlAttribute(name = "t28")
    private String cepDevedor;

    @XmlAttribute(name = "t29")
    private String cidadeDevedor;

    @XmlAttribute(name = "t30")
    private String ufDevedor;

    @XmlAttribute(name = "t31")
    private Long codCartorio;

    @XmlAttribute(name = "t32")
    private String numProtocoloCartorio;

    @XmlAttribute(name = "t33")
    private String tipoOcorrencia;

    @XmlAttribute(name = "t34")
    private String dataProtocolo;

    @XmlAttribute(name = "t35")
    private BigDecimal valorCustasCartorio;

    @XmlAttribute(name = "t36")
    private String declaracaoPortador;

    @XmlAttribute(name = "t37")
    private String dataOcorrencia;

    @XmlAttribute(name = "t38")
    private String codIrregularidade;

    @XmlAttribute(name = "t39")
    private String bairroDevedor;

    @XmlAttribute(name = "t40")
    private BigDecimal valorCustasCartorioDistribuidor;

    @XmlAttribute(name = "t41")
    private Long registroDistribuicao;

    @XmlAttribute(name = "t42")
    private BigDecimal valorGravacaoEletronicaEDemaisDespesas;

    @XmlAttribute(name = "t43")
    private Long numOperacaoBanco;

    @XmlAttribute(name = "t44")
    private Long numContratoBanco;

    @XmlAttribute(name = "t45")
    private Long numParcelaContrato;

    @XmlAttribute(name = "t46")
    private String tipoLetraCambio;

    @XmlAttribute(name = "t47")
    private String complementoCodIrregularidade;

    @XmlAttribute(name = "t48")
    private String protestoPorMotivoFalencia;

    @XmlAttribute(name = "t49")
    private String instrumentoDeProtesto;

    @XmlAttribute(name = "t50")
    private BigDecimal valorDemaisDespesas;

    /**
     * The running record number, continued from the header's 1 by the caller.
     */
    @XmlAttribute(name = "t52")
    private Long sequencialRegistro;

    /**
     * The protest term (zipped PDF, Base64), sent with the principal debtor only.
     */
    @XmlElement(name = "documentos")
    private String documentos;

    /**
     * The item and the entity must be non-null, because their getters are called without checks. A
     * missing protest, debtor or address only changes the affected fields to their defaults.
     */
    public static CraComarcaTransacaoDTO from(ProtestoRemessaItem item, String imagemDocumentos, String codApresentante,
                                              String pracaPagamento, EntidadeDTO entidade, String dataVencimentoTitulo,
                                              long sequencialDevedoresNoMesmoTitulo, long sequencialRegistro,
                                              Long nossoNumero) {
        // Empty when the item has no protest or the protest has no document. In that case the
        // title value is zero and the emission date falls back to today.
        Optional<Documento> documento = Optional.ofNullable(item.getProtesto()).map(Protesto::getDocumento);
        BigDecimal valorTitulo = documento.map(Documento::getValorTotalDividaAtivas).orElse(BigDecimal.ZERO);
        // May be null; each debtor field then gets a placeholder, such as "" for the name or "0"
        // for the document and the CEP.
        Pessoa devedor = item.getPessoa();
        Optional<EnderecoPessoa> endereco = Optional.ofNullable(devedor).map(Pessoa::getEnderecoPrincipal);
        // True only when the debtor exists and its type is JURIDICA. A missing debtor or type
        // counts as a natural person, which sends code "002".
        boolean pessoaJuridica = Optional.ofNullable(devedor).map(Pessoa::getTipoPessoa)
                .map(TipoPessoa.JURIDICA::equals).orElse(false);

        // numTitulo joins the document number and the exercise with no separator, so 45 and 7 give
        // "457"; a null value prints as the text "null". The cartório-side fields t31 to t50 are
        // filled with constants: zero amounts, "0" dates, "M" for the declaration, and "N" for the
        // bankruptcy and instrument flags.
        return CraComarcaTransacaoDTO.builder()
                .idTransacao(1L)
                .codApresentante(codApresentante)
                .codCedenteTitulo("")
                .nomeCedente(entidade.getNome())
                .nomeSacador(entidade.getNome())
                .numCnpjSacador(entidade.getCnpj())
                .enderecoSacador("")
                .cepSacador("0")
                .cidadeSacador(pracaPagamento)
                .ufSacador(entidade.getUnidadeFederacao())
                .nossoNumero(nossoNumero)
                .especieTitulo("CDA")
                .numTitulo(String.format("%d%d", item.getDocumento(), item.getExercicioDocumento()))
                .dataEmissaoTitulo(documento.map(Documento::getDataEmissao).map(DATE_FORMAT::format)
                        .orElse(LocalDate.now().format(DATE_FORMAT)))
                .dataVencimentoTitulo(dataVencimentoTitulo)
                .tipoMoeda("001")
                .valorTitulo(valorTitulo)
                .saldoTitulo(valorTitulo)
                .pracaPagamento(pracaPagamento)
                .tipoEndosso("")
                .infoAceite("N")
                .sequencialDevedoresNoMesmoTitulo(sequencialDevedoresNoMesmoTitulo)
                .nomeDevedor(Optional.ofNullable(devedor).map(Pessoa::getNome).orElse(""))
                .tipoDocumentoDevedor(pessoaJuridica ? "001" : "002")
                .numDocumentoDevedor(Optional.ofNullable(devedor).map(Pessoa::getCnpjCpf).orElse("0"))
                .rg(Optional.ofNullable(devedor).map(Pessoa::getRg).orElse(""))
                .enderecoDevedor(endereco.map(CraComarcaTransacaoDTO::enderecoCompleto).orElse(""))
                .cepDevedor(endereco.map(EnderecoPessoa::getCep).map(String::valueOf).orElse("0"))
                .cidadeDevedor(endereco.map(EnderecoPessoa::getCidade).map(cidade -> cidade.getDescricao()).orElse(""))
                .ufDevedor(endereco.map(EnderecoPessoa::getCidade).map(cidade -> String.valueOf(cidade.getUnidadeFederacao())).orElse(""))
                .bairroDevedor(endereco.map(EnderecoPessoa::getBairro).map(bairro -> bairro.getDescricao()).orElse(""))
                .codCartorio(0L)
                .numProtocoloCartorio("")
                .tipoOcorrencia("")
                .dataProtocolo("0")
                .valorCustasCartorio(BigDecimal.ZERO)
                .declaracaoPortador("M")
                .dataOcorrencia("0")
                .codIrregularidade("")
                .valorCustasCartorioDistribuidor(BigDecimal.ZERO)
                .registroDistribuicao(0L)
                .valorGravacaoEletronicaEDemaisDespesas(BigDecimal.ZERO)
                .numOperacaoBanco(0L)
                .numContratoBanco(0L)
                .numParcelaContrato(0L)
                .tipoLetraCambio("")
                .complementoCodIrregularidade("")
                .protestoPorMotivoFalencia("N")
                .instrumentoDeProtesto("N")
                .valorDemaisDespesas(BigDecimal.ZERO)
                .sequencialRegistro(sequencialRegistro)
                .documentos(imagemDocumentos)
                .build();
    }

    /**
     * Joins the street description, ", " plus the number, and " " plus the complement. Any of the
     * three is skipped when it is null. For example, "Rua A", 10 and "Sala 2" give "Rua A, 10 Sala
     * 2". The final trim only removes outer whitespace, so a missing street with a number still
     * starts with ", ".
     */
    private static String enderecoCompleto(EnderecoPessoa endereco) {
        StringBuilder texto = new StringBuilder();
        Optional.ofNullable(endereco.getLogradouro()).ifPresent(logradouro -> texto.append(logradouro.getDescricao()));
        Optional.ofNullable(endereco.getNumero()).ifPresent(numero -> texto.append(", ").append(numero));
        Optional.ofNullable(endereco.getComplemento()).ifPresent(complemento -> texto.append(" ").append(complemento));
        return texto.toString().trim();
    }

}
