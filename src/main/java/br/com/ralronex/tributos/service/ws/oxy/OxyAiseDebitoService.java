/*
 * Generates a manual debit from an Oxy request and reads debit statements back. It resolves the
 * registration and the guide (divida) from the request keys, and checks the requested parcel
 * situation when one is sent. It then builds a DebitoManualDTO with one parcel and the tributes
 * taken from the request, adding ITBI fee tributes when the request is flagged as ITBI. It passes
 * the DTO to GeraDebitoService and reloads the stored Debito by the returned id. Any exception
 * during generation is logged and rethrown as EloValidationException with a "Falha ao gerar
 * débito" prefix. Statement queries are scoped to the main entity and the current exercise held by
 * ContextService.
 */
package br.com.ralronex.tributos.service.ws.oxy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.debito.DebitoTributoDTO;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoAiseDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class OxyAiseDebitoService {
	private final CadastroGeralService cadastroGeralService;
	private final SituacaoParcelaService situacaoParcelaService;
	private final DividaService dividaService;
	private final FormaCorrecaoService formaCorrecaoService;
	private final DebitoService debitoService;
	private final GeraDebitoService geraDebitoService;
	private final OxyAiseTaxaItbiService oxyAiseTaxaItbiService;

	private final ContextService contextService;

	private final DebitoRepository debitoRepository;

	private final TributosProperties tributosProperties;


	private static final Logger LOGGER = LoggerFactory.getLogger(OxyAiseDebitoService.class);

	/**
	 * The registration is looked up first, then the guide, using guiaRecolhimento as the divida
	 * id. Each lookup fails with EloValidationException, which the catch block below wraps again.
	 * The caller's message therefore reads "Falha ao gerar débito" followed by the inner text.
	 */
	public GerarDebitoResponseDTO geraDebito(GerarDebitoRequestDTO debito) {
		LOGGER.info(String.format("Iniciando gera\u00e7\u00e3o de d\u00e9bito pelo Oxy. %s",debito.toString()));
		try {
			CadastroGeral cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(debito.getTipoCadastro()),
							debito.getCadastroGeral())
					.orElseThrow(() -> new EloValidationException(String.format("N\u00e3o foi encontrado cadastro geral com tipo cadastro: %d e cadastro: %d",
							debito.getTipoCadastro(), debito.getCadastroGeral())));

			Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(debito.getEntidade(), debito.getExercicio(), debito.getGuiaRecolhimento())
					.orElseThrow(() -> new EloValidationException(String.format("N\u00e3o foi encontrado d\u00edvida com entidade: %d, exercicio: %d e id: %d",
							debito.getEntidade(), debito.getExercicio(), debito.getGuiaRecolhimento())));

			// With no situacaoParcela in the request, the parcel situation is not restricted at
			// all.
			if (Objects.nonNull(debito.getSituacaoParcela())) {
				validateSituacaoDebitoParcelaSemMovimento(debito, divida);
			}

			return createDebito(debito, cadastroGeral, divida).toGerarDebitoResponseDTO();
		} catch (Exception ex) {
			LOGGER.error("Falha ao gerar d\u00e9bito", ex);

			// For an exception without a message, the simple class name is used instead. For
			// example, a bare IllegalStateException yields "Falha ao gerar débito
			// IllegalStateException".
			String motivo = Objects.nonNull(ex.getMessage()) ? ex.getMessage() : ex.getClass().getSimpleName();

			throw new EloValidationException(String.format("Falha ao gerar d\u00e9bito %s", motivo));
		}
	}

	/**
	 * Only the ABERTO and SEM_MOVIMENTACAO situations are accepted. SEM_MOVIMENTACAO also requires
	 * an ISS_HOMOLOGADO guide and all four amounts equal to zero.
	 */
	private void validateSituacaoDebitoParcelaSemMovimento(GerarDebitoRequestDTO debito, Divida divida) {
		SituacaoParcela situacaoParcela = situacaoParcelaService.findSituacaoParcelaById(Long.valueOf(debito.getSituacaoParcela()));

		if (!TipoSituacaoParcela.ABERTO.equals(situacaoParcela.getTipoSituacaoParcela()) && !TipoSituacaoParcela.SEM_MOVIMENTACAO.equals(situacaoParcela.getTipoSituacaoParcela())) {
			throw new EloValidationException(String.format("N\u00e3o \u00e9 poss\u00edvel informar uma situa\u00e7\u00e3o da parcela que n\u00e3o seja %s ou %s", TipoSituacaoParcela.ABERTO.getDescricao(), TipoSituacaoParcela.SEM_MOVIMENTACAO.getDescricao()));
		}

		if (TipoSituacaoParcela.SEM_MOVIMENTACAO.equals(situacaoParcela.getTipoSituacaoParcela())) {
			validateTipoDivida(divida);
			validateValor(debito.getValorPrincipal(), debito.getValorMulta(), debito.getValorJuros(), debito.getValorCorrecao());
		}
	}

	private void validateTipoDivida(Divida divida) {
		if (!TipoDivida.ISS_HOMOLOGADO.equals(divida.getTipoDivida())) {
			throw new EloValidationException(String.format("N\u00e3o \u00e9 poss\u00edvel gerar d\u00e9bito com situa\u00e7\u00e3o %s para guias que n\u00e3o sejam de %s",
					TipoSituacaoParcela.SEM_MOVIMENTACAO.getDescricao(), TipoDivida.ISS_HOMOLOGADO.getDescricao()));
		}
	}

	/**
	 * compareTo ignores scale, so 0 and 0.00 both pass. Any other amount, negative or positive,
	 * throws. A null amount makes compareTo throw NullPointerException, which geraDebito wraps
	 * like any other failure.
	 */
	private void validateValor(BigDecimal valorPrincipal, BigDecimal valorMulta, BigDecimal valorJuros, BigDecimal valorCorrecao) {
		if (BigDecimal.ZERO.compareTo(valorPrincipal) == 0 && BigDecimal.ZERO.compareTo(valorMulta) == 0
				&& BigDecimal.ZERO.compareTo(valorJuros) == 0 && BigDecimal.ZERO.compareTo(valorCorrecao) == 0) {

			return;
		}

		throw new EloValidationException(String.format("N\u00e3o \u00e9 poss\u00edvel gerar d\u00e9bito com situa\u00e7\u00e3o %s e possuir valor maior que 0.", TipoSituacaoParcela.SEM_MOVIMENTACAO.getDescricao()));
	}

	/**
	 * The next subdivida number is derived from tipoCadastro, the resolved registration number,
	 * the exercise and the guide, so each new debit on the same guide gets its own subdivida. The
	 * default correction form comes from the guide id, entity and exercise.
	 */
	private Debito createDebito(GerarDebitoRequestDTO debito, CadastroGeral cadastroGeral, Divida divida) {

		Long subdivida = debitoService.getNextValueSubdivida(NextSubdividaValueParams.of(
				debito.getTipoCadastro(),
				cadastroGeral.getCadastroGeral(),
				debito.getExercicio(),
				debito.getGuiaRecolhimento()
		));

		FormaCorrecao formaCorrecao = formaCorrecaoService.getFormaCorrecaoPadrao(divida.getId(), debito.getEntidade(), debito.getExercicio());
		// The user is the first non-null of: the request's user, the logged AISE user from
		// SecurityUtils, then the configured web-service username.
		String usuario = Optional.ofNullable(debito.getUsuario()).or(() -> Optional.ofNullable(SecurityUtils.getUserAise())).orElseGet(tributosProperties.getAise()::getWsUsername);

		List<DebitoTributoDTO> debitoTributoDTOS = new ArrayList<>();

		// A receitaLista string is parsed into several tributes. Without it, a single tribute is
		// built from the request's own fields.
		if (Objects.nonNull(debito.getReceitaLista())) {
			debitoTributoDTOS.addAll(getReceitas(debito));
		} else {
			debitoTributoDTOS.add(DebitoTributoDTO.createReceita(debito));
		}

		DebitoManualDTO debitoManualDTO = DebitoManualDTO.from(debito, divida, subdivida, formaCorrecao);
		DebitoManualParcelaDTO debitoManualParcelaDTO = DebitoManualParcelaDTO.fromGerarDebitoRequestDTO(debito);
		List<DebitoManualTributoDTO> debitoManualTributoDTOs = new ArrayList<>();

		debitoTributoDTOS.forEach(tributo -> debitoManualTributoDTOs.add(DebitoManualTributoDTO.from(tributo, debito)));

		debitoManualDTO.setUsuario(usuario);
		debitoManualDTO.getParcelas().add(debitoManualParcelaDTO);
		debitoManualDTO.getTributos().addAll(debitoManualTributoDTOs);

		// The request's tributes must already be on the DTO at this point. The ITBI service drops
		// any generated fee whose tributo code is already there, and it appends none twice.
		if(debito.isDebitoItbi()) {
			List<DebitoManualTributoDTO> tributosItbi = geraReceitasDeTaxaDeItbi(debitoManualDTO, debito.getIdImobiliarioItbi());
			debitoManualDTO.getTributos().addAll(tributosItbi);
		}

		// The debit is reloaded by id so the response is built from the persisted entity rather
		// than from the DTO.
		DebitoIdDTO debitoIdDTO = geraDebitoService.geraDebitoManual(debitoManualDTO);

		return debitoService.findOne(debitoIdDTO.getIdDebito());
	}

	/**
	 * Entries are split on ';' and fields within an entry on '|'. Every comma in every field
	 * becomes a dot, so "A|10,5;B|2" yields ["A","10.5"] and ["B","2"]. The field positions are
	 * then read by DebitoTributoDTO.fromString.
	 */
	private List<DebitoTributoDTO> getReceitas(GerarDebitoRequestDTO debito) {
		List<String> receitas = getTokensWithCollection(debito.getReceitaLista(), ";");

		List<DebitoTributoDTO> debitoTributoDTOS = new ArrayList<>();

		receitas.forEach(receita -> {
			List<String> valoresReceitaWithDot = new ArrayList<>();
			List<String> valoresReceita = getTokensWithCollection(receita, "|");

			valoresReceita
					.forEach(valor -> valoresReceitaWithDot.add(valor.replace(",", ".")));

			DebitoTributoDTO debitoTributoDTO = DebitoTributoDTO.fromString(valoresReceitaWithDot);
			debitoTributoDTOS.add(debitoTributoDTO);
		});

		return debitoTributoDTOS;
	}

	/**
	 * StringTokenizer treats each character of delim as a separator and skips empty tokens. So
	 * "A||1" gives ["A","1"], and an empty or separator-only text gives an empty list.
	 * Collections.list returns Object elements, hence the cast back to String.
	 */
	private List<String> getTokensWithCollection(String texto, String delim) {
		return Collections.list(new StringTokenizer(texto, delim))
		                  .stream()
		                  .map(String.class::cast)
		                  .collect(Collectors.toList());
	}

	private List<DebitoManualTributoDTO> geraReceitasDeTaxaDeItbi(DebitoManualDTO debitoRequest, Long idImobiliarioItbi) {
		return oxyAiseTaxaItbiService.geraReceitaDasTaxas(debitoRequest, idImobiliarioItbi);
	}

	/**
	 * Both tipoCadastro and cadastroGeral must be set. The entity and exercise always come from
	 * the context, not from params.
	 */
	public List<DebitoExtratoAiseDTO> getExtratoDebitosAise(ExtratoParams params) {

		if (Objects.isNull(params.getTipoCadastro()) || Objects.isNull(params.getCadastroGeral())) {
			throw new EloValidationException("Informe um cadastro v\u00e1lido");
		}

		Long entidadePrincipal = contextService.getEntidadePrincipal();
		Long exercicioAtual = contextService.getExercicioAtual();

		return debitoRepository.findDebitosExtratoAise(params, entidadePrincipal, exercicioAtual);
	}
}
