/*
 * Builds the debt tracking of tax cadastros, either for one cadastro or for every cadastro tied to
 * a contributor, and prints it as a PDF. Each query loads owner rows from RastreamentoRepository,
 * groups them into cadastro DTOs, loads each cadastro's debts and lets the DTO derive its
 * certificate type. It then asks the WebIss service for an external situation that can override
 * that type. General parameters from ParametroGeralService switch on extra sources (jointly liable
 * debtors, partners, social contract, loose cadastros) and the condominium rule, under which units
 * sharing an inscrição prefix share a positive certificate. The public porCadastro and
 * porContribuinte queries clear the WebIss service's cached parameters before returning.
 */
package br.com.ralronex.tributos.service.rastreamento;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCertidaoDebitos;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.dto.RastreamentoCadastroDTO;
import br.com.ralronex.tributos.dto.RastreamentoConsultaDTO;
import br.com.ralronex.tributos.dto.RastreamentoDebitoDTO;
import br.com.ralronex.tributos.dto.RastreamentoProprietarioDTO;
import br.com.ralronex.tributos.dto.integracaowebiss.ConsultaWebIssSearchParam;
import br.com.ralronex.tributos.dto.rastreamento.RastreamentoCadastroImpressaoDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.enums.TipoArquivoRelatorioEnum;
import br.com.ralronex.tributos.report.loader.RastreamentoCadastralParamLoader;
import br.com.ralronex.tributos.repository.RastreamentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoJasperService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.ConfiguracaoInscricaoCadastralService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.PessoaNotFoundException;
import br.com.ralronex.tributos.service.exception.RastreamentoException;
import br.com.ralronex.tributos.service.integracaowebiss.ConsultaSituacaoWebIssService;
import br.com.ralronex.tributos.util.JasperUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import static java.math.BigDecimal.ZERO;
import static java.util.Comparator.comparing;
import static java.util.Objects.nonNull;
import static java.util.stream.Collectors.toCollection;
import static org.openl.util.StringUtils.isBlank;

/**
 * Registered under the rastreamentoGeral qualifier so an injection point can pick this
 * implementation of RastreamentoServiceInterface. Lombok builds the constructor from the final
 * fields, so any new final field becomes a constructor argument Spring must be able to supply.
 */
@Service
@Qualifier("rastreamentoGeral")
@RequiredArgsConstructor
public class RastreamentoService implements RastreamentoServiceInterface {

	private final CadastroGeralService cadastroGeralService;
	private final PessoaService pessoaService;
	private final RastreamentoRepository rastreamentoRepository;
	private final ParametroGeralService parametroGeralService;
	private final RastreamentoCadastralParamLoader rastreamentoCadastralParamLoader;
	private final ReportFileResolverFactory reportFileResolverFactory;
	private final ArquivoJasperService arquivoJasperService;
	/**
	 * Used only when exporting the report through JasperUtils.
	 */
	private final ObjectMapper objectMapper;
	private final CadastroImobiliarioService cadastroImobiliarioService;
	private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;
	/**
	 * Consulted at most once per distinct CPF/CNPJ within one calculation, through
	 * consultaSituacaoWebIss; its cached parameters are cleared by executeAndReturn.
	 */
	private final ConsultaSituacaoWebIssService consultaSituacaoWebIssService;
	/**
	 * Handed unchanged to the WebIss service on each consultation; this class makes no HTTP call
	 * with it directly.
	 */
	private final RestTemplate restTemplate;

	@Override
	public Set<RastreamentoCadastroDTO> porCadastro(RastreamentoConsultaDTO param) {
		// Only the cadastro id of the query DTO is used.
		return porCadastro(param.getIdCadastro());
	}

	@Override
	public Set<RastreamentoCadastroDTO> porCadastro(Long idCadastro) {
		// Validation runs before any parameter or repository read, so a missing cadastro, or a
		// mobiliário cadastro without permission, fails first.
		CadastroGeral cadastroGeral = cadastroGeralService.findOne(idCadastro);
		validarCadastro(cadastroGeral);

		// The condominium branch needs the parameter to be TRUE (null counts as off) and an
		// imobiliário cadastro; every other case goes to calculaPorCadastro.
		if (Boolean.TRUE.equals(utilizaConvencaoCondominio())
				&& TipoCadastro.IMOBILIARIO.equals(cadastroGeral.getTipoCadastro())) {
			CadastroImobiliario cadastroImobiliario = cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(
					cadastroGeral.getTipoCadastro(), cadastroGeral.getCadastroGeral());
			// Only an explicit FALSE takes the per-unit grouping path. A null convencaoCondominio,
			// or an inscrição without a building prefix, falls through to the normal calculation.
			if (Boolean.FALSE.equals(cadastroImobiliario.getConvencaoCondominio())
					&& !getPrefixoInscricao(cadastroImobiliario.getInscricaoCadastral(),
							configuracaoInscricaoCadastralService.getConfiguracao().getUnidade().getTamanho()).isEmpty()) {
				Set<RastreamentoCadastroDTO> response = calculaPorImobiliarioSemConvencaoCondominio(cadastroImobiliario);
				return executeAndReturn(response);
			}
		}

		Set<RastreamentoCadastroDTO> response = calculaPorCadastro(idCadastro);
		return executeAndReturn(response);
	}

	/**
	 * Tracks every unit whose inscrição starts with this building's prefix, so the result covers
	 * sibling units and not only the requested cadastro. Debts and WebIss results are computed per
	 * unit without visiting linked cadastros, and if any unit has a positive certidão, every unit
	 * in the returned set becomes POSITIVA.
	 */
	public Set<RastreamentoCadastroDTO> calculaPorImobiliarioSemConvencaoCondominio(
			CadastroImobiliario cadastroImobiliario) {
		// Example: with a unit size of 4, inscrição 0102030004 loads all units starting with
		// 010203. The caller has already checked that this prefix is not empty.
		List<RastreamentoProprietarioDTO> proprietarios = rastreamentoRepository
				.loadRastreamentoPorInscricaoCadastralCadastro(getPrefixoInscricao(cadastroImobiliario.getInscricaoCadastral(),
						configuracaoInscricaoCadastralService.getConfiguracao().getUnidade().getTamanho()));
		Set<RastreamentoCadastroDTO> cadastros = RastreamentoCadastroDTO.agruparPorCadastro(proprietarios);
		Set<RastreamentoCadastroDTO> cadastrosList = calculaSituacoesCadastroQuandoUtilizaConvencaoCondominio(cadastros)
				.stream()
				.sorted(comparing(RastreamentoCadastroDTO::getTipoCadastro)
						.thenComparing(RastreamentoCadastroDTO::getCadastroGeral))
				.collect(toCollection(LinkedHashSet::new));

		// The sorted set holds the same DTO objects as cadastros, so marking POSITIVA through
		// cadastros changes exactly the units checked here.
		Boolean possuiCertidaoPositiva = cadastrosList
				.stream()
				.anyMatch(RastreamentoCadastroDTO::getCertidaoPositivaDebito);
		if (possuiCertidaoPositiva) {
			cadastros.forEach(rastreamentoCadastroDTO-> rastreamentoCadastroDTO.setTipoCertidaoDebitos(TipoCertidaoDebitos.POSITIVA));
		}

		return cadastros;
	}

	/**
	 * Owners are loaded with loose cadastros when that parameter is on. Jointly liable debtors are
	 * appended before grouping so they land in the same cadastro DTOs. The set is then ordered by
	 * cadastro type and then cadastroGeral, an order the LinkedHashSet keeps.
	 */
	public Set<RastreamentoCadastroDTO> calculaPorCadastro(Long idCadastro) {
		List<RastreamentoProprietarioDTO> proprietarios = rastreamentoRepository.loadRastreamentoPorCadastro(idCadastro,
				consideraCadastroAvulso());

		if (consideraDevedorSolidario()) {
			proprietarios.addAll(rastreamentoRepository.loadRastreamentoDevedorSolidarioPorCadastro(idCadastro));
		}

		Set<RastreamentoCadastroDTO> cadastros = RastreamentoCadastroDTO.agruparPorCadastro(proprietarios);
		return calculaSituacoesCadastro(cadastros)
				.stream()
				.sorted(comparing(RastreamentoCadastroDTO::getTipoCadastro)
						.thenComparing(RastreamentoCadastroDTO::getCadastroGeral))
				.collect(toCollection(LinkedHashSet::new));
	}

	@Override
	public Set<RastreamentoCadastroDTO> porContribuinte(RastreamentoConsultaDTO param) {
		return porContribuinte(param.getIdContribuinte());
	}

	@Override
	public Set<RastreamentoCadastroDTO> porContribuinte(Long idContribuinte) {
		// A null pessoa stops the query with PessoaNotFoundException before any parameter is read.
		Pessoa pessoa = pessoaService.findOne(idContribuinte);
		validarPessoa(pessoa);

		// Under the condominium rule the per-contributor result is post-processed so units of one
		// building share a positive certidão; otherwise it is returned as calculated.
		if (Boolean.TRUE.equals(utilizaConvencaoCondominio())) {
			Set<RastreamentoCadastroDTO> cadastrosList = calcularSituacaoCadastroPorContribuinte(pessoa);
			Set<RastreamentoCadastroDTO> response = verificarSituacoesImobiliariosSemConvencaoCondominio(cadastrosList);
			return executeAndReturn(response);
		} else {
			Set<RastreamentoCadastroDTO> response = calcularSituacaoCadastroPorContribuinte(pessoa);
			return executeAndReturn(response);
		}
	}

	/**
	 * Works in place on the DTOs and returns the same set it received; cadastros that are not
	 * imobiliário-sem-convenção pass through untouched. Example: with a unit size of 4, inscrições
	 * 0102030001 and 0102030002 both key on 010203, so a positive certidão on either makes both
	 * POSITIVA.
	 */
	public Set<RastreamentoCadastroDTO> verificarSituacoesImobiliariosSemConvencaoCondominio(Set<RastreamentoCadastroDTO> cadastros) {
		Set<RastreamentoCadastroDTO> cadastrosImobiliarios = cadastros
				.stream()
				.filter(RastreamentoCadastroDTO::isImobiliarioSemConvencaoCondominio)
				.collect(Collectors.toSet());

		// Cadastros whose inscrição is null or not longer than the unit size get the prefix "",
		// so they are grouped by their own cadastro id instead of sharing one group.
		Map<Object, List<RastreamentoCadastroDTO>> gruposPorPrefixoInscricao = cadastrosImobiliarios
				.stream()
				.collect(Collectors.groupingBy(dto -> {
					String prefixo = getPrefixoInscricao(dto.getInscricaoCadastral(),
							configuracaoInscricaoCadastralService.getConfiguracao().getUnidade().getTamanho());
					// The key is either a String prefix or a cadastro id, so an id group can never
					// merge with a prefix group.
					return prefixo.isEmpty() ? (Object) dto.getId() : prefixo;
				}));

		for (List<RastreamentoCadastroDTO> grupo : gruposPorPrefixoInscricao.values()) {

			boolean algumPossuiCertidaoPositiva = grupo
					.stream()
					.anyMatch(RastreamentoCadastroDTO::getCertidaoPositivaDebito);

			if (algumPossuiCertidaoPositiva) {
				grupo.forEach(dto -> dto.setTipoCertidaoDebitos(TipoCertidaoDebitos.POSITIVA));
			}
		}

		return cadastros;
	}

	/**
	 * Drops the trailing unit digits: for inscrição 0102030004 and a unit size of 4 it returns
	 * 010203. A null inscrição, or one no longer than the unit size, gives an empty string, which
	 * callers read as having no building prefix.
	 */
	private String getPrefixoInscricao(String inscricaoCadastral, Long tamanhoUnidade) {
		if (Objects.nonNull(inscricaoCadastral) && inscricaoCadastral.length() > tamanhoUnidade) {
			return inscricaoCadastral.substring(0, (int) (inscricaoCadastral.length() - tamanhoUnidade));
		}
		return "";
	}

	/**
	 * The four flags are read once up front, so every repository call below uses the same set of
	 * values.
	 */
	public Set<RastreamentoCadastroDTO> calcularSituacaoCadastroPorContribuinte(Pessoa pessoa) {
		Boolean consideraCnpjRaiz = consideraCnpjRaiz();
		Boolean consideraCadastroAvulso = consideraCadastroAvulso();
		Boolean consideraSocios = consideraSocios();
		Boolean consideraContratoSocial = consideraContratoSocial();

		// A foreign person with a blank CPF/CNPJ cannot be matched by document, so each lookup in
		// this method switches to the person id in that case; consideraCnpjRaiz applies only to
		// the document-based queries.
		boolean estrangeiro = Boolean.TRUE.equals(pessoa.getEstrangeiro());
		boolean pessoaEstrangeiraSemCpfCnpj = estrangeiro && isBlank(pessoa.getCnpjCpf());

		List<RastreamentoProprietarioDTO> proprietarios = pessoaEstrangeiraSemCpfCnpj
				? rastreamentoRepository.loadRastreamentoPorIdPessoa(pessoa.getId(), consideraCadastroAvulso)
				: rastreamentoRepository.loadRastreamentoPorCpfCnpj(pessoa.getCnpjCpf(), consideraCadastroAvulso,
						consideraCnpjRaiz);

		// Jointly liable debtor rows join the owner list before grouping, so they become extra
		// proprietários of the same cadastro DTOs.
		if (Boolean.TRUE.equals(consideraDevedorSolidario())) {
			proprietarios.addAll(pessoaEstrangeiraSemCpfCnpj
					? rastreamentoRepository.loadRastreamentoDevedorSolidarioPorIdPessoa(pessoa.getId())
					: rastreamentoRepository.loadRastreamentoDevedorSolidarioPorCpfCnpj(pessoa.getCnpjCpf(),
							consideraCnpjRaiz));
		}

		Set<RastreamentoCadastroDTO> cadastros = RastreamentoCadastroDTO.agruparPorCadastro(proprietarios);

		// Each cadastro found so far gets its partners added as proprietários. Each partner
		// carries the other cadastros tied to its CPF/CNPJ, minus the current one, so
		// calculaSituacoesCadastro also computes their debts.
		if (Boolean.TRUE.equals(consideraSocios)) {
			cadastros.forEach(cadastro -> {
				List<RastreamentoProprietarioDTO> socios = rastreamentoRepository.buscaSocios(cadastro.getId());
				socios.forEach(socio -> {
					Set<RastreamentoCadastroDTO> cadastrosSocios = rastreamentoRepository.loadRastreamentoCadastrosSocios(
							socio.getCpfCnpj(), consideraCnpjRaiz, consideraCadastroAvulso);
					socio.setCadastrosVinculados(
							cadastrosSocios.stream().filter(c -> !c.getId().equals(cadastro.getId())).toList());
				});

				cadastro.getProprietarios().addAll(socios);
			});

			// Cadastros where the person is a partner are added only after the loop above, so
			// their own partners are not expanded. Whether one already in the set shows up twice
			// depends on the DTO's equality.
			if (pessoaEstrangeiraSemCpfCnpj) {
				cadastros.addAll(rastreamentoRepository.loadRastreamentoCadastrosSociosPorIdPessoa(pessoa.getId(),
						consideraCadastroAvulso));
			} else {
				cadastros.addAll(rastreamentoRepository.loadRastreamentoCadastrosSocios(pessoa.getCnpjCpf(),
						consideraCnpjRaiz, consideraCadastroAvulso));
			}
		}

		// Social-contract rows are grouped on their own and merged in after the partner step, so
		// they are not expanded with partners either.
		if (Boolean.TRUE.equals(consideraContratoSocial)) {
			List<RastreamentoProprietarioDTO> cadastrosContratoSocial = pessoaEstrangeiraSemCpfCnpj
					? rastreamentoRepository.loadRastreamentoContratoSocialPorIdPessoa(pessoa.getId())
					: rastreamentoRepository.loadRastreamentoContratoSocialPorCpfCnpj(pessoa.getCnpjCpf(),
							consideraCnpjRaiz);

			cadastros.addAll(RastreamentoCadastroDTO.agruparPorCadastro(cadastrosContratoSocial));
		}

		return calculaSituacoesCadastro(cadastros)
				.stream()
				.sorted(comparing(RastreamentoCadastroDTO::getTipoCadastro)
						.thenComparing(RastreamentoCadastroDTO::getCadastroGeral))
				.collect(toCollection(LinkedHashSet::new));
	}

	/**
	 * Builds print rows and feeds them to the report as the main dataset, together with the loaded
	 * report parameters and the current user, then exports a PDF. The Jasper file is always looked
	 * up as RASTREAMENTO_DEBITOS_DETALHADO, whatever isDetalhado is, and JasperUtils picks between
	 * the stored file and that type's default name.
	 */
	@Override
	public byte[] imprimirRastreamento(List<RastreamentoCadastroDTO> rastreamentos, Boolean isDetalhado)
			throws IOException {

		List<RastreamentoCadastroImpressaoDTO> rastreamentoCadastroImpressaoDTOS = getRastreamentoCadastroImpressaoDTOS(
				rastreamentos, isDetalhado);

		DatasetLoader<RastreamentoCadastroImpressaoDTO> mainDatasetLoader = DatasetLoaders
				.fromRecords(rastreamentoCadastroImpressaoDTOS, RastreamentoCadastroImpressaoDTO.class);

		ReportDatasource datasource = ReportDatasource.builder()
				.add("main", mainDatasetLoader)
				.params(rastreamentoCadastralParamLoader)
				.param(Param.of("USUARIO", SecurityUtils.getUserAise()))
				.build();

		ArquivoJasper arquivoJasper = arquivoJasperService
				.buscarArquivoJasperPorTipo(TipoArquivoJasper.RASTREAMENTO_DEBITOS_DETALHADO);

		String fileName = JasperUtils.getDefaultOrCustomJasperFileName(arquivoJasper,
				TipoArquivoJasper.RASTREAMENTO_DEBITOS_DETALHADO.getNomeInternoComExtensaoJasper());

		return JasperUtils.builderExportacaoReport(arquivoJasper, fileName, datasource, TipoArquivoRelatorioEnum.PDF,
				objectMapper, reportFileResolverFactory);
	}

	/**
	 * Detail is added only when isDetalhado is TRUE; null counts as summary. In detail mode, debts
	 * are reloaded from the repository with one query per cadastro instead of being taken from the
	 * DTO.
	 */
	public List<RastreamentoCadastroImpressaoDTO> getRastreamentoCadastroImpressaoDTOS(
			List<RastreamentoCadastroDTO> rastreamentos, Boolean isDetalhado) {
		return rastreamentos.stream()
				.map(rc -> {
					RastreamentoCadastroImpressaoDTO rastreamentoCadastroImpressaoDTO = RastreamentoCadastroImpressaoDTO
							.toRastreamentoCadastroImpressaoDTO(rc);
					if (Boolean.TRUE.equals(isDetalhado)) {
						List<RastreamentoDebitoDTO> debitosRastreamento = rastreamentoRepository
								.loadDebitosRastreamento(rastreamentoCadastroImpressaoDTO.getIdCadastro());

						List<RastreamentoDebitoDTO> debitosVencidosRastreamento = debitosRastreamento
								.stream()
								.filter(rt -> rt.getVencido()
										&& ZERO.compareTo(rt.getValor()) < 0)
								.toList();

						rastreamentoCadastroImpressaoDTO.setDebitosVencidos(debitosVencidosRastreamento);
						// The sum starts from ZERO, so a cadastro with no kept debt gets a total
						// of 0 rather than null.
						rastreamentoCadastroImpressaoDTO.setTotalValorDebitos(
								debitosVencidosRastreamento
										.stream()
										.map(RastreamentoDebitoDTO::getValor)
										.reduce(ZERO, BigDecimal::add));
					}
					return rastreamentoCadastroImpressaoDTO;
				})
				.sorted(comparing(RastreamentoCadastroImpressaoDTO::getTipoCadastro)
						.thenComparing(RastreamentoCadastroImpressaoDTO::getCadastroGeral))
				.collect(Collectors.toList());
	}

	/**
	 * Same batch as calculaSituacoesCadastro except that it skips the cadastros linked to each
	 * proprietário, so only the given units are computed. Both maps live only for this call, so
	 * memoization by id and by CPF/CNPJ does not carry over between calls.
	 */
	private Set<RastreamentoCadastroDTO> calculaSituacoesCadastroQuandoUtilizaConvencaoCondominio(Set<RastreamentoCadastroDTO> cadastros) {

		Boolean parametroCertidaoNegativaSemContrato = consideraCndParaDebitosAVencer();
		Boolean parametroConsideraContencioso = consideraContencioso();
		Boolean parametroValidaPagamentoEntradaCND = isValidaPagamentoEntradaCND();

		Map<Long, RastreamentoCadastroDTO> mapCadastros = new HashMap<>();
		Map<String, TipoCertidaoDebitos> mapTipoCertidaoDebito = new HashMap<>();

		cadastros.forEach(cadastro -> {
					atualizaSituacoesCadastro(
							mapCadastros,
							mapTipoCertidaoDebito,
							cadastro,
							parametroCertidaoNegativaSemContrato,
							parametroConsideraContencioso,
							parametroValidaPagamentoEntradaCND
					);
				});

		return cadastros;
	}

	/**
	 * Computes each cadastro and then every cadastro linked to its proprietários, all through the
	 * same two maps. A cadastro reached both directly and through a partner therefore has its
	 * debts loaded and WebIss queried only once. Parameters are read once per batch, not per
	 * cadastro.
	 */
	private Set<RastreamentoCadastroDTO> calculaSituacoesCadastro(Set<RastreamentoCadastroDTO> cadastros) {

		Boolean parametroCertidaoNegativaSemContrato = consideraCndParaDebitosAVencer();
		Boolean parametroConsideraContencioso = consideraContencioso();
		Boolean parametroValidaPagamentoEntradaCND = isValidaPagamentoEntradaCND();

		Map<Long, RastreamentoCadastroDTO> mapCadastros = new HashMap<>();
		Map<String, TipoCertidaoDebitos> mapTipoCertidaoDebito = new HashMap<>();

		cadastros.forEach(cadastro -> {

			atualizaSituacoesCadastro(
					mapCadastros,
					mapTipoCertidaoDebito,
					cadastro,
					parametroCertidaoNegativaSemContrato,
					parametroConsideraContencioso,
					parametroValidaPagamentoEntradaCND
			);

			cadastro.getProprietarios().forEach(proprietario -> {
				if (nonNull(proprietario.getCadastrosVinculados())) {
					proprietario.getCadastrosVinculados().forEach(cadastroVinculado ->
							atualizaSituacoesCadastro(
									mapCadastros,
									mapTipoCertidaoDebito,
									cadastroVinculado,
									parametroCertidaoNegativaSemContrato,
									parametroConsideraContencioso,
									parametroValidaPagamentoEntradaCND
							)
					);
				}
			});
				});

		return cadastros;
	}

	/**
	 * The first DTO seen for an id runs buscaDebitos and the WebIss check and becomes the mapped
	 * instance. Every later DTO with that id, linked copies included, only copies debts and
	 * certificate type from it. Inside the lambda, WebIss must run after buscaDebitos because it
	 * reads the type the debts produced.
	 */
	private void atualizaSituacoesCadastro(
			Map<Long, RastreamentoCadastroDTO> mapCadastros,
			Map<String, TipoCertidaoDebitos> mapTipoCertidaoDebito,
			RastreamentoCadastroDTO cadastro,
			Boolean parametroCertidaoNegativaSemContrato,
			Boolean parametroConsideraContencioso,
			Boolean parametroValidaPagamentoEntradaCND
	) {
		RastreamentoCadastroDTO cadastroMapeado = mapCadastros.computeIfAbsent(cadastro.getId(),
				c -> {
					RastreamentoCadastroDTO cadastroConsultado = buscaDebitos(
							cadastro,
							parametroCertidaoNegativaSemContrato,
							parametroConsideraContencioso,
							parametroValidaPagamentoEntradaCND
					);

					consultaSituacaoWebIss(cadastroConsultado, mapTipoCertidaoDebito);
					return cadastroConsultado;
				}
		);

		cadastro.setDebitos(cadastroMapeado.getDebitos());
		cadastro.setTipoCertidaoDebitos(cadastroMapeado.getTipoCertidaoDebitos());
	}

	/**
	 * Mutates and returns the DTO it receives; calculaSituacaoDebitos relies on the debts set just
	 * before it.
	 */
	private RastreamentoCadastroDTO buscaDebitos(
			RastreamentoCadastroDTO cadastro,
			Boolean parametroCertidaoNegativaSemContrato,
			Boolean parametroConsideraContencioso,
			Boolean parametroValidaPagamentoEntradaCND
	) {
		cadastro.setDebitos(rastreamentoRepository.loadDebitosRastreamento(cadastro.getId()));
		cadastro.calculaSituacaoDebitos(
				parametroCertidaoNegativaSemContrato,
				parametroConsideraContencioso,
				parametroValidaPagamentoEntradaCND
		);

		return cadastro;
	}

	/**
	 * Each parameter helper below queries ParametroGeralService on every call, which is why batch
	 * methods copy the values into locals once.
	 */
	private Boolean utilizaConvencaoCondominio() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_CONVENCAO_CONDOMINIO);
	}

	private Boolean emiteCertidaoCadastroMobiliario() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.EMITE_CERTIDAO_CAD_MOBILIARIO);
	}

	/**
	 * A mobiliário cadastro is rejected unless EMITE_CERTIDAO_CAD_MOBILIARIO is on; other types
	 * pass.
	 */
	private void validarCadastro(CadastroGeral cadastro) {
		if (Objects.isNull(cadastro)) {
			throw new CadastroNaoEncontradoException();
		}

		if (TipoCadastro.MOBILIARIO.equals(cadastro.getTipoCadastro()) && !emiteCertidaoCadastroMobiliario()) {
			throw RastreamentoException.tipoCadastroInvalido();
		}
	}

	private void validarPessoa(Pessoa pessoa) {
		if (Objects.isNull(pessoa)) {
			throw new PessoaNotFoundException();
		}
	}

	public Boolean consideraCadastroAvulso() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONSIDERA_AVULSO_RASTREAMENTO);
	}

	private Boolean consideraDevedorSolidario() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VERIFICA_DEVEDOR_SOLIDARIO_CND);
	}

	private Boolean consideraCndParaDebitosAVencer() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CERTIDAO_CND_QDO_SEM_CONTRATO);
	}

	private Boolean consideraCnpjRaiz() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONSIDERA_CNPJ_RAIZ_RASTREAMENTO);
	}

	private Boolean consideraSocios() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VERIFICA_SOCIO_RASTREAMENTO);
	}

	private Boolean consideraContencioso() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONSIDERA_CONTENCIOSO_CND);
	}

	private Boolean isValidaPagamentoEntradaCND() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_PAGAMENTO_ENTRADA_CND);
	}

	private Boolean consideraContratoSocial() {
		return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CONSIDERA_CONTRATO_SOCIAL_RASTREAMENTO);
	}

	/**
	 * Cadastros without a CPF/CNPJ keep the type computed from their debts. Otherwise WebIss is
	 * consulted once per CPF/CNPJ in the batch, sending the type of the first cadastro with that
	 * document. Later cadastros with the same document reuse that answer even if their own type
	 * differs.
	 */
	private void consultaSituacaoWebIss(RastreamentoCadastroDTO cadastroDTO, Map<String, TipoCertidaoDebitos> mapTipoCertidaoDebito) {

		TipoCertidaoDebitos tipoCertidaoAtual = cadastroDTO.getTipoCertidaoDebitos();

		if (cadastroDTO.getCpfCnpj() == null) return;

		TipoCertidaoDebitos tipoCertidaoResponse =  mapTipoCertidaoDebito
				.computeIfAbsent(cadastroDTO.getCpfCnpj(), cpfCnpj -> {
					ConsultaWebIssSearchParam searchParam = ConsultaWebIssSearchParam.of(
							cpfCnpj,
							tipoCertidaoAtual
					);
					return consultaSituacaoWebIssService.consultar(restTemplate, searchParam);
				});

		// A NEGATIVA answer leaves the locally computed type as it is; any other answer replaces
		// it and stores its description as the WebIss situation.
		if (!TipoCertidaoDebitos.NEGATIVA.equals(tipoCertidaoResponse)) {
			cadastroDTO.setTipoCertidaoDebitos(tipoCertidaoResponse);
			cadastroDTO.setSituacaoWebIss(tipoCertidaoResponse.getDescricao());
		}
	}

	/**
	 * Results of porCadastro and porContribuinte pass through here, so the WebIss service's cached
	 * parameters are cleared after each query.
	 */
	private Set<RastreamentoCadastroDTO> executeAndReturn(Set<RastreamentoCadastroDTO> result) {
		consultaSituacaoWebIssService.removeCachedParameters();
		return result;
	}
}
