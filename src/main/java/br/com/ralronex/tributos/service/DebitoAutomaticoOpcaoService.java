/*
 * Manages automatic-debit options tied to tax debits. When a debit has no saved option, it
 * supplies a pre-filled unsaved one. Before each save it stamps defaults and builds the option's
 * origin identification from the debit key, a mod-11 check digit and the payment form's code. It
 * also prints an information report for a debit through the external report service. The
 * check-digit key and the identification pad the registration number to different widths, 8 and 13
 * digits.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoAutomaticoOpcao;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.ConsultaDebitoAutomaticoDetalheDTO;
import br.com.ralronex.tributos.repository.DebitoAutomaticoOpcaoRepository;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.util.GeradorDigitoVerificador;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@RequiredArgsConstructor
public class DebitoAutomaticoOpcaoService
		extends CrudService<DebitoAutomaticoOpcao, Long> {

	/**
	 * The report number sent to the report service as the report to render.
	 */
	private static final Integer RELATORIO_INFORMACOES_DEBITO_AUTOMATICO =
			200;
	/**
	 * Each report parameter becomes one "name=value" line ended by the platform line separator
	 * (%n).
	 */
	private static final String PARAM_FORMAT = "%s=%s%n";

	private final DebitoAutomaticoOpcaoRepository
			debitoAutomaticoOpcaoRepository;
	private final DebitoRepository debitoRepository;
	private final EntidadeRepository entidadeRepository;
	private final ExercicioService exercicioService;
	private final AiseRelatorioService aiseRelatorioService;

	public Page<ConsultaDebitoAutomaticoDTO>
			consultaRemessa(String search, Pageable pageable) {
		return debitoAutomaticoOpcaoRepository
				.consultaDebitosAutomaticos(search, pageable);
	}

	public List<ConsultaDebitoAutomaticoDetalheDTO>
			consultaRemessaDetalhes(Long id) {
		return debitoAutomaticoOpcaoRepository
				.consultaDetalhesDaRemessaById(id);
	}

	/**
	 * Returns the saved option when one exists. Otherwise it returns a new, unsaved option whose
	 * key fields are copied from the debit. If the debit id is also unknown, the option has no
	 * fields set. Nothing is persisted here.
	 */
	public DebitoAutomaticoOpcao findOpcaoByIdDebito(Long idDebito) {
		return debitoAutomaticoOpcaoRepository
				.findByIdDebito(idDebito).orElseGet(() -> {
					DebitoAutomaticoOpcao opcao =
							new DebitoAutomaticoOpcao();
					debitoRepository.findById(idDebito)
							.ifPresent(debito -> {
								opcao.setEntidade(
										debito.getEntidade());
								opcao.setExercicio(
										debito.getExercicio());
								opcao.setTipoCadastro(
										debito.getTipoCadastro());
								opcao.setCadastroGeral(
										debito.getCadastroGeralId());
								opcao.setGuiaRecolhimento(
										debito.getGuiaRecolhimento());
								opcao.setSubDivida(
										debito.getSubDivida());
							});
					return opcao;
				});
	}

	@Override
    protected
			void
			beforeSave(DebitoAutomaticoOpcao opcao, Authentication authentication) {
		// Defaults for the implantation date and the user apply only to new entities (null id),
		// and only when the caller left them unset. Updates keep whatever values they carry.
		if (Objects.isNull(opcao.getId())) {
			if (Objects.isNull(opcao.getDataImplantacao())) {
				opcao.setDataImplantacao(LocalDate.now());
			}
			if (StringUtils.isEmpty(opcao.getUsuario())) {
				opcao.setUsuario(SecurityUtils.getUserAise());
			}
		}
		// The identification is built whenever it is empty, on inserts and on updates alike. This
		// requires exercicio, cadastroGeral, guiaRecolhimento, subDivida, tipoCadastro and
		// formaPagamento to be set, because each is dereferenced.
		if (StringUtils.isEmpty(opcao.getIdentificacaoOrigem())) {
			Integer digito = getDigitoByChaveDebito(
					opcao.getExercicio(), opcao.getCadastroGeral(),
					opcao.getGuiaRecolhimento(),
					opcao.getSubDivida());
			String identificacao =
					getItentificacaoOrigem(opcao, digito);
			opcao.setIdentificacaoOrigem(identificacao);
		}
		// The base hook runs last, so it sees the completed defaults and the identification.
		super.beforeSave(opcao, authentication);
	}

	/**
	 * Concatenates the debit key into one digit string and returns its mod-11 check digit.
	 * Example: cadastroGeral 123, exercicio 2024, guia 1 and subDivida 0 give
	 * "00000123"+"2024"+"01"+"00" = "0000012320240100". leftPad does not truncate, so longer
	 * values widen the string. cadastroGeral, guiaRecolhimento and subDivida must be non-null
	 * because toString is called on them.
	 */
	public Integer getDigitoByChaveDebito(Long exercicio,
			Long cadastroGeral,
			Long guiaRecolhimento,
			Long subDivida) {
		StringBuilder codigo = new StringBuilder();
		codigo.append(StringUtils.leftPad(
				cadastroGeral.toString(), 8, "0"));
		codigo.append(exercicio);
		codigo.append(StringUtils.leftPad(
				guiaRecolhimento.toString(), 2, "0"));
		codigo.append(StringUtils.leftPad(
				subDivida.toString(), 2, "0"));
		return GeradorDigitoVerificador
                .geradorDigitoVerificadorMod11(codigo.toString());
	}

	private Integer getDigitoByDebito(Debito debito) {
		return getDigitoByChaveDebito(debito.getExercicio(),
				debito.getCadastroGeralId(),
				debito.getGuiaRecolhimento(),
				debito.getSubDivida());
	}

	/**
	 * Builds the origin identification as: cadastro type padded to 2, registration padded to 13,
	 * exercise, guia padded to 2, subdivision padded to 2, check digit, then the payment form's
	 * automatic-debit code. Example: type 1, registration 123, exercise 2024, guia 1, sub 0, digit
	 * 7, code 3 give "01"+"0000000000123"+"2024"+"01"+"00"+"7"+"3".
	 */
	public String getItentificacaoOrigem(DebitoAutomaticoOpcao opcao,
			Integer digito) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils
				.leftPad(opcao.getTipoCadastro().toString(), 2, "0"));
		sb.append(StringUtils.leftPad(
				opcao.getCadastroGeral().toString(), 13, "0"));
		sb.append(opcao.getExercicio().toString());
		sb.append(StringUtils.leftPad(
				opcao.getGuiaRecolhimento().toString(), 2, "0"));
		sb.append(StringUtils.leftPad(
				opcao.getSubDivida().toString(), 2, "0"));
		sb.append(digito.toString());
		sb.append(opcao.getFormaPagamento()
				.getCodigoDebitoAutomatico().toString());
		return sb.toString();
	}

	/**
	 * Builds the parameter block and the filter for the automatic-debit report of one debit, then
	 * returns the rendered bytes from the report service.
	 */
	public byte[] imprimirInformacoesDebitoAutomatico(Long idDebito) {
		Entidade entidadeprincipal =
				entidadeRepository.findByEntidadeprincipal();
		// PExercicio is taken from the exercise service, not from the debit being printed.
		Long exercicio = exercicioService.getExercicio();

		// A missing debit is reported as HTTP 404 before any digit or report work is done.
		Debito debito = debitoRepository.findOne(idDebito);
		if (Objects.isNull(debito)) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND,
					String.format(
							"Não foi encontrado o débito com id %d",
							idDebito));
		}
		// The same check digit that is embedded in the option's identification, recomputed from
		// the debit's own key fields.
		String digito = getDigitoByDebito(debito).toString();
        // Produces four newline-terminated lines: PNomeEntidade, PExercicio, PDescUF and PDigito.
        String parametros = String
                .format(
                        PARAM_FORMAT,
                        "PNomeEntidade",
                        entidadeprincipal.getNome())
                .concat(
                        String
                                .format(
                                        PARAM_FORMAT,
                                        "PExercicio",
                                        exercicio))
                .concat(
                        String
                                .format(
                                        PARAM_FORMAT,
                                        "PDescUF",
                                        entidadeprincipal
                                                .getUnidadeFederacao()))
                .concat(
                        String
                                .format(
                                        PARAM_FORMAT,
                                        "PDigito",
                                        digito));

		ImprimirRelatorioDTO imprimirRelatorioDTO =
				new ImprimirRelatorioDTO();
		imprimirRelatorioDTO.setRelatorio(
				RELATORIO_INFORMACOES_DEBITO_AUTOMATICO);
		// Restricts the report to rows whose dao.iddebito equals the requested debit id.
		imprimirRelatorioDTO.setFiltro(String.format(
				" dao.iddebito = %d ", idDebito));
		imprimirRelatorioDTO.setListParametros(parametros);

		byte[] arquivo = aiseRelatorioService
				.imprimirRelatorioGenerico(imprimirRelatorioDTO);

		// A null result from the report service is reported to the caller as HTTP 400.
		if (Objects.isNull(arquivo)) {
			throw new ResponseStatusException(
					HttpStatus.BAD_REQUEST,
					"O relatório está inválido");
		}
		return arquivo;
	}

}
