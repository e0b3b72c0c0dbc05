/*
 * Builds the request objects sent to the Cenprot MS integration. One builder turns a Protesto into
 * a title query carrying the debtor's document digits and the debt's number, nosso número, species
 * and due date. The other copies the login fields from the configuration into an authentication
 * request. Apart from one shared date formatter, the builders keep no state.
 */
package br.com.ralronex.tributos.service.cenprotms.request;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSConfigDTO;
import br.com.ralronex.tributos.integration.cenprotms.generated.AutenticarRequestData;
import br.com.ralronex.tributos.integration.cenprotms.generated.ConsultarTituloRequestData;
import br.com.ralronex.tributos.integration.cenprotms.generated.DevedorConsultar;
import br.com.ralronex.tributos.integration.cenprotms.generated.DividaConsultar;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.format.DateTimeFormatter;
import java.util.Optional;

public class CenprotMSRequestBuilder {
	private static final DateTimeFormatter DATE_FORMATTER = DateUtils.DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS;

	public ConsultarTituloRequestData criarConsultaRequest(Protesto protesto) {
		ConsultarTituloRequestData request = new ConsultarTituloRequestData();

		DevedorConsultar devedor = new DevedorConsultar();
		// Strips every non-digit character, so 12.345.678/0001-90 becomes 12345678000190; a null
		// cnpjCpf stays null.
		devedor.setDocumento(somenteNumeros(protesto.getDocumento().getPessoa().getCnpjCpf()));
		request.setDevedor(devedor);

		DividaConsultar divida = new DividaConsultar();
		// The number is document and exercise joined by a slash, e.g. document 123 and exercise 45
		// give "123/45".
		divida.setNumero(String.format("%d/%d", protesto.getDocumento().getDocumento(),
				protesto.getDocumento().getExercicio()));
		// The three values are joined with no separator, e.g. exercise 7, type 3 and document 123
		// give "73123".
		divida.setNossoNumero(String.format("%d%d%d", protesto.getExercicio(),
				protesto.getDocumento().getTipoDocumento(), protesto.getDocumento().getDocumento()));
		divida.setEspecie("CDA");
		// The due date sent is the document's issue date, written in the shared slash format.
		divida.setVencimento(protesto.getDocumento().getDataEmissao().format(DATE_FORMATTER));
		request.setDivida(divida);

		return request;
	}

	/**
	 * This method is static, so callers need no builder instance; it copies usuario, senha and
	 * apresentante unchanged.
	 */
	public static AutenticarRequestData criarAutenticarRequest(CenprotMSConfigDTO config) {
		AutenticarRequestData request = new AutenticarRequestData();
		request.setUsuario(config.getUsuario());
		request.setSenha(config.getSenha());
		request.setApresentante(config.getApresentante());

		return request;
	}

	private String somenteNumeros(String valor) {
		return Optional.ofNullable(valor).map(v -> v.replaceAll("\\D", "")).orElse(null);
	}
}
