/*
 * Builds the API response returned once a new requerimento is created, copying its number, year
 * and opening date plus the linked boleto's cadastro, amount, due date, barcode and Pix QR data.
 * The static factory `with` fills every field except the print URL. `andUrlImpressao` then sets
 * that URL on the same instance and returns it, so the two calls chain. Lombok generates
 * accessors, the builder and both constructors.
 */
package br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.NovoRequerimentoResponse;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Dados do requerimento criado e do boleto gerado")
public class IntegracaoNovoRequerimentoResponse implements NovoRequerimentoResponse {

    /**
     * The long fields are primitives, so they read 0 rather than null when the no-args constructor
     * is used or the builder skips them.
     */
    @Schema(description = "Código do tipo de cadastro vinculado ao boleto (ex: 1 = Imóvel, 2 = Empresa)", example = "1")
    private long tipoCadastro;

    @Schema(description = "Número do cadastro geral (contribuinte) vinculado ao boleto", example = "100042")
    private long cadastroGeral;

    @Schema(description = "Número do boleto gerado", example = "20250001")
    private long numeroBoleto;

    @Schema(description = "Exercício (ano) ao qual o boleto pertence", example = "2025")
    private long exercicioBoleto;

    @Schema(description = "Valor total do boleto em reais", example = "150.00")
    private BigDecimal valorBoleto;

    @Schema(description = "Data de vencimento do boleto", example = "2025-04-10")
    private LocalDate dataVencimentoBoleto;

    @Schema(description = "URL para impressão/download do boleto em PDF")
    private String urlImpressaoBoleto;

    @Schema(description = "Código de barras numérico do boleto para pagamento", example = "34191.09008 01234.567890 12345.678901 1 10010000015000")
    private String codigoDeBarras;

    /**
     * Jackson writes a byte array as a Base64 string by default, which is why the schema declares
     * a string in byte format.
     */
    @Schema(description = "Imagem do QR Code Pix em formato PNG codificada em Base64", type = "string", format = "byte")
    private byte[] qrCodePix;

    @Schema(description = "Texto do QR Code Pix (copia e cola)", example = "00020126580014br.gov.bcb.pix...")
    private String qrCodeText;

    @Schema(description = "Número do requerimento gerado", example = "42")
    private long requerimento;

    @Schema(description = "Ano do requerimento gerado", example = "2025")
    private long anoRequerimento;

    @Schema(description = "Data de abertura do requerimento", example = "2025-03-15")
    private LocalDate dataRequerimento;

    /**
     * Expects the requerimento to carry a boleto with a cadastro geral, and a non-null id. If any
     * of these is null, the chained getters throw a NullPointerException. The print URL stays null
     * here.
     */
    public static IntegracaoNovoRequerimentoResponse with(Requerimento requerimento) {
        Bloqueto bloqueto = requerimento.getBoleto();

        return builder()
                .cadastroGeral(bloqueto.getCadastroGeral().getCadastroGeral())
                .tipoCadastro(bloqueto.getCadastroGeral().getTipoCadastro().getValue())
                .numeroBoleto(bloqueto.getBloqueto())
                .exercicioBoleto(bloqueto.getExercicioBloqueto())
                .valorBoleto(bloqueto.getValorBloqueto())
                .dataVencimentoBoleto(bloqueto.getDataVencimento())
                .codigoDeBarras(bloqueto.getCodigoBarras())
                .qrCodePix(bloqueto.getQrCodeImagem())
                .qrCodeText(bloqueto.getTextoQrCode())
                .requerimento(requerimento.getId().getRequerimento())
                .anoRequerimento(requerimento.getId().getExercicio())
                .dataRequerimento(requerimento.getDataRequerimento())
                .build();
    }

    /**
     * Mutates this instance through the Lombok setter and returns it, rather than building a copy.
     */
    public IntegracaoNovoRequerimentoResponse andUrlImpressao(String url) {
        this.setUrlImpressaoBoleto(url);
        return this;
    }
}
