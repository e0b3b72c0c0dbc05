/*
 * Converts a Bloqueto and its CNAB240 parameters into a flat request body for issuing a boleto.
 * Lombok generates the accessors, and Jackson renames only the interest and fine enum fields. The
 * static factory takes payer data from the boleto's person and that person's main address. It
 * takes species, interest and fine settings from the parameter object, and uses null or ISENTO
 * where those parts are absent.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cresol;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.enums.integracaoboleto.cresol.TipoJurosCresol;
import br.com.ralronex.tributos.enums.integracaoboleto.cresol.TipoMultaCresol;
import br.com.ralronex.tributos.enums.integracaoboleto.cresol.TipoPessoaCresol;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;

@Data
public class EmissaoBoletoCresolDTO {

    private Long idEspecie;
    private Long docPagador;
    private String pagadorNome;
    private String pagadorEndereco;
    private String pagadorBairro;
    private Long pagadorCep;
    private String pagadorCidade;
    private String pagadorUf;
    private String nossoNumero;
    private String numeroDocumento;
    private String dtVencimento;
    private String dtDocumento;
    private BigDecimal valorNominal;
    private Long tipoPagador;
    @JsonProperty("cdTipoJuros")
    private TipoJurosCresol tipoJuros;
    private BigDecimal valorJuros;
    @JsonProperty("cdTipoMulta")
    private TipoMultaCresol tipoMulta;
    private BigDecimal valorMulta;

    /**
     * Either argument may be null, because the parameter object is read only through Optional
     * chains. A non-null boleto must still carry a person, a due date and an issue date, or a
     * NullPointerException follows.
     */
    public static EmissaoBoletoCresolDTO from(final Bloqueto boleto, final ParametroCNAB240 parametroCNAB240) {
        final EmissaoBoletoCresolDTO emissaoBoletoCresolDTO = new EmissaoBoletoCresolDTO();

        // Species is set before the boleto check, so a null boleto still yields a DTO that carries
        // only the species id.
        emissaoBoletoCresolDTO.setIdEspecie(Optional.ofNullable(parametroCNAB240).map(ParametroCNAB240::getIdEspecieTitulo)
                .map(CNAB240CodigoEspecieTitulo::getId).orElse(null));

        if (Objects.isNull(boleto))
            return emissaoBoletoCresolDTO;

        final Pessoa pessoa = boleto.getPessoa();
        final EnderecoPessoa enderecoPessoa = pessoa.getEnderecoPrincipal();

        // The CPF or CNPJ must contain digits only, or parseLong throws NumberFormatException; a
        // formatted value such as 123.456.789-00 fails.
        emissaoBoletoCresolDTO.setDocPagador(Long.parseLong(pessoa.getCnpjCpf()));
        emissaoBoletoCresolDTO.setPagadorNome(pessoa.getNome());
        // Each address field falls back to null on its own when the main address, or its
        // logradouro, bairro or city, is missing.
        emissaoBoletoCresolDTO.setPagadorEndereco(Optional.ofNullable(enderecoPessoa).map(EnderecoPessoa::getLogradouro)
                .map(Logradouro::getDescricao).orElse(null));
        emissaoBoletoCresolDTO.setPagadorBairro(Optional.ofNullable(enderecoPessoa).map(EnderecoPessoa::getBairro)
                .map(Bairro::getDescricao).orElse(null));
        emissaoBoletoCresolDTO.setPagadorCep(Optional.ofNullable(enderecoPessoa).map(EnderecoPessoa::getCep).orElse(null));
        emissaoBoletoCresolDTO.setPagadorCidade(Optional.ofNullable(enderecoPessoa).map(EnderecoPessoa::getCidade)
                .map(Cidade::getDescricao).orElse(null));
        // The state abbreviation is upper-cased, so sc is sent as SC.
        emissaoBoletoCresolDTO.setPagadorUf(Optional.ofNullable(enderecoPessoa)
                .map(EnderecoPessoa::getUnidadeFederacao).map(UnidadeFederacao::getUnidadeFederacao)
                .map(String::toUpperCase).orElse(null));
        // The document number reuses the nosso número, so both fields carry the same value.
        emissaoBoletoCresolDTO.setNumeroDocumento(boleto.getNossoNumero());
        emissaoBoletoCresolDTO.setNossoNumero(boleto.getNossoNumero());
        // Dates are sent as year-month-day text, with month and day always written as two digits.
        emissaoBoletoCresolDTO.setDtVencimento(boleto.getDataVencimento().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        emissaoBoletoCresolDTO.setDtDocumento(boleto.getDataEmissao().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        emissaoBoletoCresolDTO.setValorNominal(boleto.getValorBloqueto());
        // Any person type other than FISICA, including null, is sent as the legal-entity code.
        emissaoBoletoCresolDTO.setTipoPagador(TipoPessoa.FISICA.equals(pessoa.getTipoPessoa()) ? TipoPessoaCresol.FISICA.getValue()
                : TipoPessoaCresol.JURIDICA.getValue());
        // A missing parameter object or interest code defaults to ISENTO, and a present code is
        // translated through TipoJurosCresol.findByCodigo.
        emissaoBoletoCresolDTO.setTipoJuros(Optional.ofNullable(parametroCNAB240).map(ParametroCNAB240::getCodigoJuros)
                .map(CNAB240CodigoJuros::getId).map(TipoJurosCresol::findByCodigo).orElse(TipoJurosCresol.ISENTO));
        // The interest value stays null whenever the parameter object is null, even though the
        // interest type then defaults to ISENTO.
        emissaoBoletoCresolDTO.setValorJuros(Optional.ofNullable(parametroCNAB240)
                .map(ParametroCNAB240::getValorJurosDiaTaxa).orElse(null));
        // The fine mapping mirrors interest: an absent code gives ISENTO, and the percentage below
        // is null when there are no parameters.
        emissaoBoletoCresolDTO.setTipoMulta(Optional.ofNullable(parametroCNAB240).map(ParametroCNAB240::getCodigoMulta)
                .map(CNAB240CodigoMulta::getId).map(TipoMultaCresol::findByCodigo).orElse(TipoMultaCresol.ISENTO));
        emissaoBoletoCresolDTO.setValorMulta(Optional.ofNullable(parametroCNAB240)
                .map(ParametroCNAB240::getValorPercentualMulta).orElse(null));

        return emissaoBoletoCresolDTO;
    }

}
