/*
 * Maps a Bloqueto and its CNAB240 parameters into the text payload of Bradesco's hybrid
 * registration, which adds the convenio's Pix key so the bank returns a QR code with the barcode.
 * from follows the same order as the signed variant: beneficiary, title, charges, then payer
 * contact and address. It reuses that class's package-private helpers and constants, so number,
 * date and text formats stay identical between the two. It differs in requiring the parameters,
 * offering one discount slot, sending the payer's mobile phone and sending the payer document
 * unpadded.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

import static br.com.ralronex.tributos.dto.integracaoboleto.bradesco.EmissaoBoletoBradescoDTO.CODIGO_BANCO;
import static br.com.ralronex.tributos.dto.integracaoboleto.bradesco.EmissaoBoletoBradescoDTO.CODIGO_PERCENTUAL;
import static br.com.ralronex.tributos.dto.integracaoboleto.bradesco.EmissaoBoletoBradescoDTO.CODIGO_VALOR_FIXO;
import static br.com.ralronex.tributos.dto.integracaoboleto.bradesco.EmissaoBoletoBradescoDTO.FORMATO_DATA;

/**
 * Payload of Bradesco's hybrid boleto registration (boleto with Pix QR code, OAuth/mutual-TLS
 * API). The reply carries linhaDig10, codBarras10, iconcPgtoSpi and wqrcdPdraoMercd. Every field
 * is text, with the same value formats as the signed registration.
 */
@Data
@NoArgsConstructor
public class EmissaoBoletoBradescoHibridoDTO {

    /**
     * Fixed values go with every request; from never changes them.
     */
    private String registrarTitulo = "1";
    private String codUsuario = "APISERVIC";
    private String nroCpfCnpjBenef;
    private String filCpfCnpjBenef;
    private String digCpfCnpjBenef;
    private String tipoAcesso;
    private String cpssoaJuridContr;
    private String ctpoContrNegoc;
    /**
     * As in the signed payload, these defaults cover fields that from leaves unset or sets only
     * under a condition.
     */
    private String nseqContrNegoc = "0";
    private String cidtfdProdCobr;
    private String cnegocCobr;
    private String codigoBanco = CODIGO_BANCO;
    private String eNseqContrNegoc = "0";
    private String tipoRegistro;
    private String cprodtServcOper = "0";
    private String ctitloCobrCdent;
    private String ctitloCliCdent;
    private String demisTitloCobr;
    private String dvctoTitloCobr;
    private String cidtfdTpoVcto;
    /**
     * Constant codes passed through as declared; from does not touch them.
     */
    private String cindcdEconmMoeda = "9";
    private String vnmnalTitloCobr;
    private String qmoedaNegocTitlo = "0";
    private String cespceTitloCobr;
    private String cindcdAceitSacdo = "N";
    private String ctpoProteDecurs = "0";
    private String ctpoPrzProteDecurs = "0";
    private String cindcdCobrMisto = "S";
    /**
     * Receives the convenio's Pix key as stored, with no formatting.
     */
    private String ialiasAdsaoCta;
    private String ptxJuroVcto = "0";
    private String vdiaJuroMora = "0";
    private String qdiaInicJuro = "0";
    private String pmultaAplicVcto = "0";
    private String vmultaAtrsoPgto = "0";
    private String qdiaInicMulta = "0";
    private String pdescBonifPgto01 = "0";
    private String vdescBonifPgto01 = "0";
    private String dlimDescBonif1 = "";
    private String vabtmtTitloCobr = "0";
    private String viofPgtoTitlo = "0";
    private String isacdoTitloCobr;
    private String elogdrSacdoTitlo = "";
    private String enroLogdrSacdo = "";
    private String ecomplLogdrSacdo = "";
    private String ccepSacdoTitlo = "0";
    private String ccomplCepSacdo = "0";
    private String ebairoLogdrSacdo = "";
    private String imunSacdoTitlo = "";
    private String csglUfSacdo = "";
    private String indCpfCnpjSacdo;
    private String nroCpfCnpjSacdo;
    private String renderEletrSacdo = "";
    /**
     * The phone defaults stay "0" unless the payer has both a DDD and a mobile number.
     */
    private String cdddFoneSacdo = "0";
    private String cfoneSacdoTitlo = "0";

    /**
     * Same sources as EmissaoBoletoBradescoDTO.from; the convenio's Pix key goes in
     * ialiasAdsaoCta so that the bank returns the QR code with the barcode.
     */
    public static EmissaoBoletoBradescoHibridoDTO from(Bloqueto boleto, ParametroCNAB240 parametroCNAB240) {
        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        EmissaoBoletoBradescoHibridoDTO dto = new EmissaoBoletoBradescoHibridoDTO();

        // Same 14-digit pad and 8/4/2 split of the registering entity's CNPJ as the signed
        // payload.
        String cnpj = StringUtils.leftPad(EmissaoBoletoBradescoDTO.digitos(
                Optional.ofNullable(convenio.getEntidadeRegistro()).map(Entidade::getCnpj).orElse("")), 14, "0");
        dto.setNroCpfCnpjBenef(cnpj.substring(0, 8));
        dto.setFilCpfCnpjBenef(cnpj.substring(8, 12));
        dto.setDigCpfCnpjBenef(cnpj.substring(12, 14));

        dto.setCidtfdProdCobr(StringUtils.leftPad(EmissaoBoletoBradescoDTO.digitos(convenio.getCarteira()), 2, "0"));
        dto.setCnegocCobr(EmissaoBoletoBradescoDTO.numeroNegociacao(convenio));
        // Nosso número without its trailing check digit, padded to 11.
        dto.setCtitloCobrCdent(EmissaoBoletoBradescoDTO.nossoNumeroSemDv(boleto));
        dto.setCtitloCliCdent(StringUtils.right(String.valueOf(boleto.getBloqueto()), 10));
        // Emission falls back to today; the due date is required and is formatted the same way as
        // in the signed payload.
        dto.setDemisTitloCobr(Optional.ofNullable(boleto.getDataEmissao()).orElse(LocalDate.now()).format(FORMATO_DATA));
        dto.setDvctoTitloCobr(boleto.getDataVencimento().format(FORMATO_DATA));
        dto.setVnmnalTitloCobr(EmissaoBoletoBradescoDTO.centavos(boleto.getValorBloqueto()));
        // Unlike the signed payload, this one sends the Pix key; a null key stays null.
        dto.setIaliasAdsaoCta(convenio.getChavePix());

        // parametroCNAB240 is read here with no null check, so this factory needs it. The signed
        // variant instead skips its charge block when the parameters are absent.
        dto.setTipoAcesso(EmissaoBoletoBradescoDTO.texto(parametroCNAB240.getTipoAcesso()));
        dto.setCpssoaJuridContr(EmissaoBoletoBradescoDTO.texto(parametroCNAB240.getClubBanco()));
        dto.setCtpoContrNegoc(EmissaoBoletoBradescoDTO.texto(parametroCNAB240.getTipoContrato()));
        dto.setTipoRegistro(EmissaoBoletoBradescoDTO.texto(parametroCNAB240.getTipoRegistro()));
        dto.setCidtfdTpoVcto(EmissaoBoletoBradescoDTO.texto(parametroCNAB240.getTipoVencimento()));
        dto.setCespceTitloCobr(EmissaoBoletoBradescoDTO.especieTitulo(parametroCNAB240));

        // A positive term turns protest on with that term, so 15 gives "1" and "15"; otherwise
        // both stay "0".
        Long diasProtesto = Optional.ofNullable(parametroCNAB240.getDiasProtesto()).orElse(0L);
        if (diasProtesto > 0) {
            dto.setCtpoProteDecurs("1");
            dto.setCtpoPrzProteDecurs(diasProtesto.toString());
        }

        // A juros code id of 1 fills the daily amount in cents and 2 fills the rate with five
        // implied decimals; any other code keeps the zeros. The start-day count is set in both
        // matched cases.
        Long codigoJuros = Optional.ofNullable(parametroCNAB240.getCodigoJuros()).map(CNAB240CodigoJuros::getId).orElse(null);
        if (CODIGO_VALOR_FIXO.equals(codigoJuros)) {
            dto.setVdiaJuroMora(EmissaoBoletoBradescoDTO.centavos(parametroCNAB240.getValorJurosDiaTaxa()));
            dto.setQdiaInicJuro(EmissaoBoletoBradescoDTO.texto(parametroCNAB240.getDiasCobrancaJuros()));
        } else if (CODIGO_PERCENTUAL.equals(codigoJuros)) {
            dto.setPtxJuroVcto(EmissaoBoletoBradescoDTO.percentual(parametroCNAB240.getValorJurosDiaTaxa()));
            dto.setQdiaInicJuro(EmissaoBoletoBradescoDTO.texto(parametroCNAB240.getDiasCobrancaJuros()));
        }

        Long codigoMulta = Optional.ofNullable(parametroCNAB240.getCodigoMulta()).map(CNAB240CodigoMulta::getId).orElse(null);
        // diasMulta clamps the multa day count to 1 to 999, so a missing count sends "1".
        if (CODIGO_VALOR_FIXO.equals(codigoMulta)) {
            dto.setVmultaAtrsoPgto(EmissaoBoletoBradescoDTO.centavos(parametroCNAB240.getValorPercentualMulta()));
            dto.setQdiaInicMulta(EmissaoBoletoBradescoDTO.diasMulta(parametroCNAB240));
        } else if (CODIGO_PERCENTUAL.equals(codigoMulta)) {
            dto.setPmultaAplicVcto(EmissaoBoletoBradescoDTO.percentual(parametroCNAB240.getValorPercentualMulta()));
            dto.setQdiaInicMulta(EmissaoBoletoBradescoDTO.diasMulta(parametroCNAB240));
        }

        Long codigoDesconto = Optional.ofNullable(parametroCNAB240.getCodigoDesconto()).map(CNAB240CodigoDesconto::getCodigo).orElse(null);
        // This payload has only one discount slot. It is matched by codigo and limited to the
        // formatted due date set above.
        if (CODIGO_VALOR_FIXO.equals(codigoDesconto)) {
            dto.setVdescBonifPgto01(EmissaoBoletoBradescoDTO.centavos(parametroCNAB240.getValorPercentualDesconto()));
            dto.setDlimDescBonif1(dto.getDvctoTitloCobr());
        } else if (CODIGO_PERCENTUAL.equals(codigoDesconto)) {
            dto.setPdescBonifPgto01(EmissaoBoletoBradescoDTO.percentual(parametroCNAB240.getValorPercentualDesconto()));
            dto.setDlimDescBonif1(dto.getDvctoTitloCobr());
        }
        // Abatimento is sent in cents whatever the charge codes are.
        dto.setVabtmtTitloCobr(EmissaoBoletoBradescoDTO.centavos(parametroCNAB240.getValorAbatimento()));

        Pessoa pessoa = boleto.getPessoa();
        dto.setIsacdoTitloCobr(StringUtils.left(pessoa.getNome(), 70));
        // Legal persons are flagged "2" and all others "1".
        dto.setIndCpfCnpjSacdo(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) ? "2" : "1");
        // Only the non-digits are removed; unlike the signed payload there is no 14-digit left
        // pad, so a CPF goes as 11 digits.
        dto.setNroCpfCnpjSacdo(EmissaoBoletoBradescoDTO.digitos(pessoa.getCnpjCpfSemMascara()));
        ContatoPessoa contato = pessoa.getContatoPrincipal();
        if (Objects.nonNull(contato)) {
            // The e-mail is trimmed and cut to 70 characters; without one, the empty default
            // stays.
            Optional.ofNullable(contato.getEmail()).map(email -> StringUtils.left(email.trim(), 70)).ifPresent(dto::setRenderEletrSacdo);
            // DDD and number are sent as text exactly as stored, and only when both exist.
            if (Objects.nonNull(contato.getDDDCelular()) && Objects.nonNull(contato.getCelularSemDDD())) {
                dto.setCdddFoneSacdo(contato.getDDDCelular());
                dto.setCfoneSacdoTitlo(contato.getCelularSemDDD());
            }
        }

        EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();
        if (Objects.nonNull(endereco)) {
            // Same caps as the signed payload: street 40, number 10, complement 15, district 40,
            // city 30. The CEP splits 5/3 after being padded to eight digits.
            dto.setElogdrSacdoTitlo(StringUtils.left(EmissaoBoletoBradescoDTO.logradouro(endereco), 40));
            dto.setEnroLogdrSacdo(StringUtils.left(StringUtils.defaultString(endereco.getNumero()), 10));
            dto.setEcomplLogdrSacdo(StringUtils.left(StringUtils.defaultString(endereco.getComplemento()), 15));
            String cep = EmissaoBoletoBradescoDTO.cep(endereco);
            dto.setCcepSacdoTitlo(cep.substring(0, 5));
            dto.setCcomplCepSacdo(cep.substring(5, 8));
            dto.setEbairoLogdrSacdo(StringUtils.left(Optional.ofNullable(endereco.getBairro()).map(Bairro::getDescricao).orElse(""), 40));
            dto.setImunSacdoTitlo(StringUtils.left(Optional.ofNullable(endereco.getCidade()).map(Cidade::getDescricao).orElse(""), 30));
            dto.setCsglUfSacdo(Optional.ofNullable(endereco.getCidade()).map(Cidade::getUnidadeFederacao).orElse(""));
        }
        return dto;
    }
}
