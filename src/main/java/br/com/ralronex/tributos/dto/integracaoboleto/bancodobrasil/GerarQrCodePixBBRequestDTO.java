/*
 * Builds the JSON body that asks Banco do Brasil for a Pix QR code tied to a boleto that already
 * has its barcode. The single factory from reads the boleto, its model's convenio and the payer,
 * then fills and returns the DTO. Fields left null are dropped from the JSON by the NON_NULL
 * inclusion, so contact, telephone and expiry appear only when their sources exist. A blank
 * barcode makes it throw a validation exception before any field is set.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Request body of the Banco do Brasil Pix "arrecadação" QR code API (POST arrecadacao-qrcodes):
 * the boleto's Febraban barcode, its value and the payer, under the convenio's Pix key.
 */
@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GerarQrCodePixBBRequestDTO {

    /**
     * Fixed flag sent with every request, since from always supplies the barcode as the receipt
     * guide.
     */
    private static final String INDICADOR_CODIGO_BARRAS_SIM = "S";
    /**
     * Upper bound on the payment description; longer text is cut, not rejected.
     */
    private static final int TAMANHO_DESCRICAO = 140;

    private Long numeroConvenio;
    private String indicadorCodigoBarras;
    private String codigoGuiaRecebimento;
    private String emailDevedor;
    private Long codigoPaisTelefoneDevedor;
    private Long dddTelefoneDevedor;
    private String numeroTelefoneDevedor;
    private String codigoSolicitacaoBancoCentralBrasil;
    private String descricaoSolicitacaoPagamento;
    private BigDecimal valorOriginalSolicitacao;
    private String cpfDevedor;
    private String cnpjDevedor;
    private String nomeDevedor;
    private Long quantidadeSegundoExpiracao;

    /**
     * The boleto, its model, convenio and person must be set, and the boleto must already carry
     * its barcode. The QR code expires at the end of the payment limit date (the due date when
     * there is none).
     */
    public static GerarQrCodePixBBRequestDTO from(Bloqueto bloqueto) {
        Convenio convenio = bloqueto.getModeloBloqueto().getConvenio();
        Pessoa pessoa = bloqueto.getPessoa();

        // This check comes first, so no partly filled DTO is built for a boleto without a barcode.
        if (StringUtils.isBlank(bloqueto.getCodigoBarras())) {
            throw new EloValidationException("Código de barras é obrigatório para a geração de pix para o Banco do Brasil.");
        }

        GerarQrCodePixBBRequestDTO dto = new GerarQrCodePixBBRequestDTO();
        // Keeps only the digits of the stored convenio number, so "123.456-7" becomes 1234567. A
        // number with no digits leaves the field null, and the field is then left out of the JSON.
        dto.setNumeroConvenio(Optional.ofNullable(StringUtils.getDigits(convenio.getNumeroConvenio()))
                .filter(StringUtils::isNotEmpty).map(Long::valueOf).orElse(null));
        dto.setIndicadorCodigoBarras(INDICADOR_CODIGO_BARRAS_SIM);
        dto.setCodigoGuiaRecebimento(bloqueto.getCodigoBarras());
        dto.setCodigoSolicitacaoBancoCentralBrasil(convenio.getChavePix());
        // StringUtils.substring cuts the text to at most 140 characters and leaves shorter text as
        // it is.
        dto.setDescricaoSolicitacaoPagamento(StringUtils.substring(
                String.format("Boleto %s/%s", bloqueto.getBloqueto(), bloqueto.getExercicioBloqueto()), 0, TAMANHO_DESCRICAO));
        // The value is rounded to cents half-even, so 10.005 becomes 10.00 and 10.015 becomes
        // 10.02. A null value leaves the field out.
        dto.setValorOriginalSolicitacao(Optional.ofNullable(bloqueto.getValorBloqueto())
                .map(valor -> valor.setScale(2, RoundingMode.HALF_EVEN)).orElse(null));

        // Only one of cpf and cnpj is sent, chosen by the person type.
        String documento = pessoa.getCnpjCpfSemMascara();
        if (TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa())) {
            dto.setCnpjDevedor(documento);
        } else {
            dto.setCpfDevedor(documento);
        }
        dto.setNomeDevedor(pessoa.getNome());

        ContatoPessoa contato = pessoa.getContatoPrincipal();
        if (Objects.nonNull(contato)) {
            // A blank e-mail becomes null and is left out instead of being sent empty.
            dto.setEmailDevedor(StringUtils.trimToNull(contato.getEmail()));
            String ddd = contato.getDDDCelular();
            String numero = contato.getCelularSemDDD();
            // The phone goes only when both DDD and number exist, with the country code fixed at
            // 55. Long.valueOf needs an all-digit DDD or it throws NumberFormatException.
            if (Objects.nonNull(ddd) && Objects.nonNull(numero)) {
                dto.setCodigoPaisTelefoneDevedor(55L);
                dto.setDddTelefoneDevedor(Long.valueOf(ddd));
                dto.setNumeroTelefoneDevedor(numero);
            }
        }

        // The payment limit date wins over the due date; with neither date set, no expiry is sent.
        LocalDate validade = Optional.ofNullable(bloqueto.getDataLimitePagamento()).orElse(bloqueto.getDataVencimento());
        if (Objects.nonNull(validade)) {
            // Counts the seconds from now to the last instant of the validity day; at 10:00 on
            // that day this gives 50399. A day already past gives a negative span, which is
            // clamped to 0.
            long segundos = Duration.between(LocalDateTime.now(), LocalDateTime.of(validade, LocalTime.MAX)).getSeconds();
            dto.setQuantidadeSegundoExpiracao(Math.max(segundos, 0L));
        }
        return dto;
    }
}
