/*
 * Builds the outgoing Pix QR code request from a Bloqueto through one static factory. The factory
 * reads the payer, address, due date, amount, barcode and the agreement's Pix key, then assembles
 * four nested DTOs. With NON_NULL inclusion, Jackson leaves out any of this object's fields that
 * are null.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class QrCodePixSicrediRequestDTO {

    private static final String NOME_INFO_COD_BARRAS = "codbarra";

    private CalendarioPixSicrediDTO calendario;
    private DevedorPixSicrediDTO devedor;
    private ValorPixSicrediDTO valor;
    private String chave;
    private List<InfoAdicionaisPixSicrediDTO> infoAdicionais;


    /**
     * Requires the boleto's pessoa, dataVencimento, modeloBloqueto and its convenio to be
     * non-null. Only enderecoPrincipal and its parts may be absent.
     */
    public static QrCodePixSicrediRequestDTO from(Bloqueto boleto) {

        var pessoa = boleto.getPessoa();
        var enderecoPrincipal = pessoa.getEnderecoPrincipal();

        var calendario = CalendarioPixSicrediDTO.builder()
                .dataDeVencimento(boleto.getDataVencimento().toString())
                .validadeAposVencimento(0)
                .build();

        var devedor = DevedorPixSicrediDTO.builder()
                .cpf(TipoPessoa.FISICA.equals(pessoa.getTipoPessoa()) ? pessoa.getCnpjCpfSemMascara() : null)
                .cnpj(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) ? pessoa.getCnpjCpfSemMascara() : null)
                .nome(pessoa.getNome())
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

        var valor = ValorPixSicrediDTO.builder()
                .original(boleto.getValorBloqueto())
                .build();

        // List.of gives an immutable list holding a single entry named codbarra, whose value is
        // the boleto's barcode.
        var infoAdicionais = List.of(
                InfoAdicionaisPixSicrediDTO.builder()
                        .nome(NOME_INFO_COD_BARRAS)
                        .valor(boleto.getCodigoBarras())
                        .build()
        );

        return QrCodePixSicrediRequestDTO.builder()
                .calendario(calendario)
                .devedor(devedor)
                .valor(valor)
                .chave(boleto.getModeloBloqueto().getConvenio().getChavePix())
                .infoAdicionais(infoAdicionais)
                .build();
    }
}
