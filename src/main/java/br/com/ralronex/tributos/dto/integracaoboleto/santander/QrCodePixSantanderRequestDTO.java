/*
 * Builds the outbound Pix charge request from a boleto, returning null for a null boleto. The
 * single static factory maps the payer's document and name, and adds one extra-information entry
 * holding the barcode fields. It also sets the amount, the agreement's Pix key and an expiry that
 * runs to the end of the due date.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.util.CnpjCpfValidator;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QrCodePixSantanderRequestDTO implements Serializable {
	
	private static final String NOME_INFO_COD_BARRAS = "codigo_de_barras";

	private CalendarioDTO calendario;
	private DevedorDTO devedor;
	private ValorDTO valor;
	private String chave;
	private List<InformacaoAdicionalDTO> infoAdicionais;
	
	public static QrCodePixSantanderRequestDTO from(Bloqueto boleto) {
		return Optional.ofNullable(boleto)
				.map(blt -> {
					final Pessoa pessoa = blt.getPessoa();
					DevedorDTO devedor = new DevedorDTO();
					// Debtor fields are set only when the document is non-null and passes
					// validation; otherwise the debtor goes out empty. A person type other than
					// FISICA or JURIDICA gets only the name.
					if (Objects.nonNull(pessoa.getCnpjCpf()) && Boolean.TRUE.equals(CnpjCpfValidator.isValidCnpjCpf(pessoa.getCnpjCpf()))) {
						if (TipoPessoa.FISICA.equals(pessoa.getTipoPessoa())) {
							devedor.setCpf(pessoa.getCnpjCpfSemMascara());
						} else if (TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa())) {
							devedor.setCnpj(pessoa.getCnpjCpfSemMascara());
						}
						devedor.setNome(pessoa.getNome());
					}
					// The four fields are joined in order, with no separator, into one barcode
					// value.
					final StringBuilder codigoBarrasComDigito = new StringBuilder(blt.getCampo1());
					codigoBarrasComDigito.append(blt.getCampo2());
					codigoBarrasComDigito.append(blt.getCampo3());
					codigoBarrasComDigito.append(blt.getCampo4());
					
					final List<InformacaoAdicionalDTO> infoAdicionais = List.of(
							InformacaoAdicionalDTO.builder()
									.nome(NOME_INFO_COD_BARRAS)
									.valor(codigoBarrasComDigito.toString())
									.build());
					
					// Expiry is whole seconds from now to the last instant of the due date; at
					// exactly 10:00 on that date this gives 50399, and a past due date gives a
					// negative count.
					return QrCodePixSantanderRequestDTO.builder()
							.calendario(new CalendarioDTO(LocalDateTime.now().until(boleto.getDataVencimento().atTime(LocalTime.MAX), ChronoUnit.SECONDS)))
							.devedor(devedor)
							.valor(new ValorDTO(blt.getValorBloqueto().toString()))
							.chave(boleto.getModeloBloqueto().getConvenio().getChavePix())
							.infoAdicionais(infoAdicionais)
							.build();
				})
				.orElse(null);
	}
	
}
