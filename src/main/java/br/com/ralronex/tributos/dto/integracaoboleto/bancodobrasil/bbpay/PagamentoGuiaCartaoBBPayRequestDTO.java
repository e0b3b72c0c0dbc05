/*
 * Builds the card-payment request for one boleto. It takes the unmasked document of the boleto's
 * person, derives the person type from that document, and wraps the given barcode, computed value
 * and charge description into a single debit.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil.BbUtilsService;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PagamentoGuiaCartaoBBPayRequestDTO {

	private Long tipoPessoa;
	private String cpfCnpj;
	private List<DebitoGuiaCartaoBBPayDTO> debitos;

    public static PagamentoGuiaCartaoBBPayRequestDTO from(Bloqueto boleto, String codigoBarras) {

        // Throws a validation exception naming the boleto ID when the boleto has no person, since
        // the document fields need one.
        Pessoa pessoa = Optional.ofNullable(boleto.getPessoa())
                .orElseThrow(() -> new EloValidationException(String.format("Pessoa não encontrada para o boleto de ID: %s", boleto.getId())));

        String cpfCnpj = pessoa.getCnpjCpfSemMascara();

        return PagamentoGuiaCartaoBBPayRequestDTO
                .builder()
                .tipoPessoa(BbUtilsService.retornarCodigoDocumento(cpfCnpj))
                .cpfCnpj(cpfCnpj)
                .debitos(List.of(DebitoGuiaCartaoBBPayDTO
                        .builder()
                        .codigoBarra(codigoBarras)
                        .valor(boleto.calculaValorBoleto())
                        .descricao(boleto.getDescricaoCobranca())
                        .build()))
                .build();
    }

}
