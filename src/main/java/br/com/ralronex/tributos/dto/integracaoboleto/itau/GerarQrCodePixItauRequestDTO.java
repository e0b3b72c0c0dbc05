/*
 * Assembles the JSON request body for a Pix QR code charge. The from method maps a bill's due
 * date, payer, amount, Pix key and barcode into nested objects. The alteracaoQrCodePixItau method
 * sends only the barcode as additional info. Null fields are left out of the JSON, so each request
 * carries only what was set.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.util.EmailValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GerarQrCodePixItauRequestDTO {

    /**
     * Name of the single additional-info entry that holds the barcode; both factory methods use
     * it.
     */
    private static final String NOME_INFO_COD_BARRAS = "codbarra";

    private CalendarioPixItau calendario;
    private DevedorPixItau devedor;
    private ValorPixItau valor;
    private String chave;
    private String solicitacaoPagador;
    private List<InfoAdicionaisPixItau> infoAdicionais;

    /**
     * The bill, its pessoa, due date and model-to-agreement chain are read without null checks;
     * only the main contact and address may be null, which gives null, omitted fields.
     */
    public static GerarQrCodePixItauRequestDTO from(Bloqueto bloqueto) {
        var pessoa = bloqueto.getPessoa();
        var contatoPrincipal = pessoa.getContatoPrincipal();
        var enderecoPrincipal = pessoa.getEnderecoPrincipal();

        // The due date goes out as its toString text, with validadeAposVencimento fixed at 0.
        var calendario = CalendarioPixItau.builder()
                .dataDeVencimento(bloqueto.getDataVencimento().toString())
                .validadeAposVencimento(0)
                .build();

        // One of cpf or cnpj is filled by person type, and for any other type both stay null. An
        // e-mail failing EmailValidator is dropped. The CEP is left-padded with zeros to eight
        // digits, so 1310100 becomes "01310100".
        var devedor = DevedorPixItau.builder()
                .cpf(TipoPessoa.FISICA.equals(pessoa.getTipoPessoa()) ? pessoa.getCnpjCpfSemMascara() : null)
                .cnpj(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) ? pessoa.getCnpjCpfSemMascara() : null)
                .nome(pessoa.getNome())
                .email(Optional.ofNullable(contatoPrincipal)
                        .map(ContatoPessoa::getEmail)
                        .filter(EmailValidator::isEmailValido)
                        .orElse(null))
                .cep(Optional.ofNullable(enderecoPrincipal)
                        .map(EnderecoPessoa::getCep)
                        .map(cep -> StringUtils.leftPad(cep.toString(), 8, "0"))
                        .orElse(null))
                .cidade(Optional.ofNullable(enderecoPrincipal)
                        .map(EnderecoPessoa::getCidade)
                        .map(Cidade::getDescricao)
                        .orElse(null))
                .uf(Optional.ofNullable(enderecoPrincipal)
                        .map(EnderecoPessoa::getCidade)
                        .map(Cidade::getUnidadeFederacao)
                        .orElse(null))
                .logradouro(Optional.ofNullable(enderecoPrincipal)
                        .map(EnderecoPessoa::getLogradouro)
                        .map(Logradouro::getDescricao)
                        .orElse(null))
                .build();

        // List.of gives an immutable one-element list.
        var infoAdicionais = List.of(InfoAdicionaisPixItau.builder()
                .nome(NOME_INFO_COD_BARRAS)
                .valor(bloqueto.getCodigoBarras())
                .build());

        // solicitacaoPagador is never set here, so it is left out of the JSON.
        return GerarQrCodePixItauRequestDTO.builder()
                .calendario(calendario)
                .devedor(devedor)
                .valor(new ValorPixItau(bloqueto.getValorBloqueto()))
                .chave(bloqueto.getModeloBloqueto().getConvenio().getChavePix())
                .infoAdicionais(infoAdicionais)
                .build();
    }

    /**
     * Only infoAdicionais is set, so every other field is null and dropped by NON_NULL.
     */
    public static GerarQrCodePixItauRequestDTO alteracaoQrCodePixItau(CodigoBarrasQrCodePixItauDTO boleto) {
        List<InfoAdicionaisPixItau> infoAdicionais = InfoAdicionaisPixItau.builder()
                .nome(NOME_INFO_COD_BARRAS)
                .valor(boleto.getCodigoBarras())
                .build()
                .toList();

        return GerarQrCodePixItauRequestDTO.builder()
                .infoAdicionais(infoAdicionais)
                .build();
    }
}
