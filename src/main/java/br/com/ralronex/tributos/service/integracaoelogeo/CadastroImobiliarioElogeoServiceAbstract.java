/*
 * Serves integration requests for real-estate registrations, turning stored CadastroImobiliario
 * entities into response DTOs and request DTOs into saved entities. Reads go through
 * cadastroImobiliarioService and are mapped by the subclass's entityToElogeoDTO. saveElogeoDTO
 * builds an entity from the request and resolves every referenced record, such as district,
 * sector, block, neighbourhood, owners, segments and frontages. Any missing reference aborts with
 * EloValidationException before anything is saved. The resolved entity then goes through the
 * subclass's prepareElogeoToSave, is saved, and is handed to mergeBoletins. On updates that drop
 * frontages, alvará requests tied to a dropped frontage are moved to the stored principal
 * frontage, and each move is logged.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.SolicitacaoAlvara;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.domain.solicitacaotestada.SolicitacaoTestadaLog;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralPostElogeoDTO;
import br.com.ralronex.tributos.repository.SolicitacaoAlvaraRepository;
import br.com.ralronex.tributos.repository.solicitacaotestada.SolicitacaoTestadaLogRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import static br.com.ralronex.tributos.util.EloRequireNonNull.eloRequireNonNull;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Lombok generates one constructor taking every final field in declaration order, so subclasses
 * must pass all twelve collaborators to super in that order.
 */
@Service
@AllArgsConstructor
public abstract class CadastroImobiliarioElogeoServiceAbstract implements CadastroImobiliarioElogeo {

	private static final Logger LOGGER = LoggerFactory.getLogger(CadastroImobiliarioElogeoServiceAbstract.class);

	/**
	 * The collaborators are protected so that subclasses implementing the abstract hooks can reuse
	 * the same lookups and persistence.
	 */
	protected final CadastroGeralService cadastroGeralService;
	protected final CadastroImobiliarioService cadastroImobiliarioService;
	protected final DistritoService distritoService;
	protected final SetorService setorService;
	protected final BairroService bairroService;
	protected final SetorQuadraService setorQuadraService;
	protected final SolicitacaoTestadaLogRepository solicitacaoTestadaLogRepository;
	protected final SolicitacaoAlvaraRepository solicitacaoAlvaraRepository;
	protected final LogradouroService logradouroService;
	protected final LoteamentoService loteamentoService;
	protected final CondominioService condominioService;
	protected final ParametroGeralService parametroGeralService;
	/**
	 * Called after the entity has been saved, with the saved instance, so the subclass works
	 * against persisted state.
	 */
	protected abstract void mergeBoletins(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario saved);
	/**
	 * Receives the entity with all references already resolved and validated. Whatever it returns
	 * is what gets saved, so it may replace the instance.
	 */
	protected abstract CadastroImobiliario prepareElogeoToSave(CadastroImobiliario cadastroImobiliarioToSave, Boolean novoCadastro,
															CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO);
	/**
	 * Shared mapping used by every read method and for the response of saveElogeoDTO.
	 */
	protected abstract CadastroGeralElogeoDTO entityToElogeoDTO(CadastroImobiliario cadastroImobiliario);

	/**
	 * Same query as findByRSQL with the parameters in the other order, where the search string is
	 * an RSQL filter.
	 */
	@Override
	public Page<CadastroGeralElogeoDTO> findAllElogeoDTO(Pageable page, String search) {
		return cadastroImobiliarioService.findByRsql(search, page)
				.map(this::entityToElogeoDTO);
	}
	@Override
	public CadastroGeralElogeoDTO findByCadastroGeralElogeoDTO(Long cadastroGeral) {
		// Only registrations of type IMOBILIARIO match, so a code belonging to another
		// registration type is reported as not found.
		CadastroImobiliario cadastroImobiliario = cadastroImobiliarioService
				.findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroGeral);

		if (Objects.isNull(cadastroImobiliario))
			throw new EloValidationException(
					String.format("Não foi possível localizar o Cadastro Imobiliário com o Código '%d'.", cadastroGeral));
		return entityToElogeoDTO(cadastroImobiliario);
	}
	@Override
	public Page<CadastroGeralElogeoDTO> findByRSQL(String search, Pageable pageable) {
		return cadastroImobiliarioService.findByRsql(search, pageable)
				.map(this::entityToElogeoDTO);
	}

	/**
	 * Never throws for an unknown code. It only reports through the DTO flag whether an
	 * IMOBILIARIO registration with that code exists.
	 */
	@Override
	public CadastroGeralExistsElogeoDTO exists(Long cadastroGeral) {
		CadastroGeralExistsElogeoDTO dto = new CadastroGeralExistsElogeoDTO();
		dto.setCadastroLocalizado(cadastroGeralService.exists(TipoCadastro.IMOBILIARIO, cadastroGeral));
		return dto;
	}

	/**
	 * The steps run in a fixed order: check the code, resolve references, validate, let the
	 * subclass prepare the entity, save, merge boletins, then map the result. novoCadastro is
	 * unboxed, so it must be non-null.
	 */
	@Override
	public CadastroGeralElogeoDTO saveElogeoDTO(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, Boolean novoCadastro, Long cadastroGeral) {
		LOGGER.info("Início atualização do Cadastro Geral {}, Tipo Cadastro {}", cadastroGeralPostElogeoDTO.getCodigo(), cadastroGeralPostElogeoDTO.getTipo());
		// On an update the path code and the body code must be equal. Path 5 with body 7 is
		// rejected. For a new registration this check is skipped.
		if (!novoCadastro && !cadastroGeralPostElogeoDTO.getCodigo().equals(cadastroGeral))
			throw new EloValidationException(
					String.format("Código do Cadastro %d diferente do Request %d.", cadastroGeral,
							cadastroGeralPostElogeoDTO.getCodigo()));
		// The request code is replaced by the value the service returns before toEntity runs, so
		// the entity and the segments built later carry that returned code.
		cadastroGeralPostElogeoDTO.setCodigo(cadastroImobiliarioService.validateAndGetCadastroGeralSequence(cadastroGeralPostElogeoDTO.getCodigo()));
		CadastroImobiliario cadastroImobiliarioToSave = cadastroGeralPostElogeoDTO.toEntity();

		// The district is resolved first. Sector and block are then searched inside that district,
		// so a sector code is only valid within the requested district.
		cadastroImobiliarioToSave.setDistritoLocalizacao(distritoService.findById(cadastroGeralPostElogeoDTO.getImobiliario().getDistrito())
				.orElseThrow(() -> new EloValidationException(
						String.format("Distrito %s não localizado.", cadastroGeralPostElogeoDTO.getImobiliario().getDistrito()))));

		// The message passed here is the one used when the sector lookup returns null.
		cadastroImobiliarioToSave.setSetorLocalizacao(eloRequireNonNull(
				setorService.findByDistritoDistritoAndSetor(cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(), cadastroGeralPostElogeoDTO.getImobiliario().getSetor()),
				String.format("Setor %s não localizado.", cadastroGeralPostElogeoDTO.getImobiliario().getSetor())
		));

		// A block is matched by district, sector and block together, so the same block number
		// under another sector does not match.
		cadastroImobiliarioToSave.setQuadraLocalizacao(eloRequireNonNull(
				setorQuadraService.findBySetorDistritoDistritoAndSetorSetorAndQuadra(cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
						cadastroGeralPostElogeoDTO.getImobiliario().getSetor(),
						cadastroGeralPostElogeoDTO.getImobiliario().getQuadra()),
				String.format("Quadra %s não localizada.", cadastroGeralPostElogeoDTO.getImobiliario().getQuadra())
		));

		// The neighbourhood is resolved by code alone through the city-scoped lookup. An empty
		// result aborts the save.
		cadastroImobiliarioToSave.setBairro(bairroService.findByBairroAndCidadeEntidadePrincipal(cadastroGeralPostElogeoDTO.getBairro().getCodigo())
				.orElseThrow(() -> new EloValidationException(String.format("Bairro %s não localizado.", cadastroGeralPostElogeoDTO.getBairro().getCodigo()))));

		// Condominium and subdivision are optional. Each is resolved only when the request carries
		// it, and it must belong to the same district and sector.
		if(Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getCondominio())) {
			setCondominioToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
		}

		if(Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getLoteamento())) {
			setLoteamentoToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
		}

		// Owners are always processed, so getProprietarios must return a list. They are appended
		// to whatever list toEntity created.
		setProprietariosToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);

		if(Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos())) {
			setSegmentosToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
		}

		// A situation is looked up only when the general parameter enables it and the request
		// supplies one. Otherwise the entity keeps what toEntity set.
		if(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SITUACAO_IMOBILIARIO)
				&& Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getSituacao())) {
			setSituacaoImobiliarioToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
		}

		// Exactly one frontage model is used per save, chosen by the general parameter: generic
		// frontages resolved by street, or frontages resolved by section id. The principal-number
		// check throws before saving, so adding first is harmless.
		if(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA)) {
			setTestadasGenericaToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
			validaNumeroNuloTestadaGenericaPrincipal(cadastroGeralPostElogeoDTO);
		} else {
			setTestadasToSave(cadastroGeralPostElogeoDTO, novoCadastro, cadastroGeral, cadastroImobiliarioToSave);
		}

		// Runs after every reference is set and before the subclass hook, so fiscalização rules
		// see the complete entity.
		cadastroImobiliarioToSave.validaCamposFiscalizacao();

		CadastroImobiliario prepared = prepareElogeoToSave(cadastroImobiliarioToSave, novoCadastro, cadastroGeralPostElogeoDTO);
		CadastroImobiliario saved = cadastroImobiliarioService.save(prepared, null);
		mergeBoletins(cadastroGeralPostElogeoDTO, saved);

		CadastroGeralElogeoDTO cadastroGeralElogeoDTO = entityToElogeoDTO(saved);
		LOGGER.info("Fim atualização do Cadastro Geral {}, Tipo Cadastro {}",
				cadastroGeralElogeoDTO.getCodigo(), cadastroGeralElogeoDTO.getTipo());
		return cadastroGeralElogeoDTO;
	}

	private void setCondominioToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
		// The service may return null, and Optional.ofNullable turns that into the not-found
		// validation error that names the condominium, district and sector.
		cadastroImobiliarioToSave.setCondominio(Optional.ofNullable(condominioService.findBySetorDistritoDistritoAndSetorSetorAndCondominio(
						cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
						cadastroGeralPostElogeoDTO.getImobiliario().getSetor(),
						cadastroGeralPostElogeoDTO.getImobiliario().getCondominio().getCodigo()
				)).orElseThrow(() -> new EloValidationException(String.format(
						"Condomínio %s do Distrito %s e Setor %s não localizado.",
						cadastroGeralPostElogeoDTO.getImobiliario().getCondominio().getCodigo(),
						cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
						cadastroGeralPostElogeoDTO.getImobiliario().getSetor()
				))));
	}

	private void setLoteamentoToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
		// Same pattern as the condominium: a null result becomes a validation error naming the
		// subdivision, district and sector.
		cadastroImobiliarioToSave.setLoteamento(Optional.ofNullable(loteamentoService.findBySetorDistritoDistritoAndSetorSetorAndLoteamento(
						cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
						cadastroGeralPostElogeoDTO.getImobiliario().getSetor(),
						cadastroGeralPostElogeoDTO.getImobiliario().getLoteamento().getCodigo()
				)).orElseThrow(() -> new EloValidationException(String.format(
						"Loteamento %s do Distrito %s e Setor %s não localizado.",
						cadastroGeralPostElogeoDTO.getImobiliario().getLoteamento().getCodigo(),
						cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
						cadastroGeralPostElogeoDTO.getImobiliario().getSetor()
				))));
	}

	private void setProprietariosToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
		// Each owner needs both its Pessoa and its Vinculo to exist, and both are loaded by id
		// through the EntityManager. The stream is lazy, so the first missing record throws after
		// earlier owners were already appended. The exception still stops the save.
		cadastroGeralPostElogeoDTO.getProprietarios().stream()
				.map(proprietario -> {
					Pessoa pessoa = eloRequireNonNull(cadastroImobiliarioService.getEm().find(Pessoa.class, proprietario.getPessoa().getId()),
							String.format("Pessoa %s não localizada.", proprietario.getPessoa().getId()));
					Vinculo vinculo = eloRequireNonNull(cadastroImobiliarioService.getEm().find(Vinculo.class, proprietario.getVinculo().getId()),
							String.format("Vínculo %s não localizado.", proprietario.getVinculo().getId()));
					return proprietario.toEntity(pessoa, vinculo);
				})
				.forEach(cadastroImobiliarioToSave.getProprietarios()::add);
	}

	private void setSegmentosToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
		// The segment situation is resolved only when utilizaSituacaoSegmento returns TRUE.
		// Boolean.TRUE.equals treats null as false, so in that case the two-argument toEntity is
		// used and segmento.getSituacao() is not read.
		cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos().stream()
				.map(segmento -> {
					TipoSegmento tipoSegmento = eloRequireNonNull(cadastroImobiliarioService.getEm().find(TipoSegmento.class, segmento.getTipo().getId()),
							String.format("Tipo de Segmento %s não localizado.", segmento.getTipo().getId()));
					if(Boolean.TRUE.equals(cadastroImobiliarioService.utilizaSituacaoSegmento())) {
						SituacaoSegmentoImob situacaoSegmentoImob = eloRequireNonNull(cadastroImobiliarioService.getEm().find(SituacaoSegmentoImob.class, segmento.getSituacao().getId()),
								String.format("Situação de Segmento %s não localizada.", segmento.getSituacao().getId()));
						// Segments are built with the request code that was already replaced at
						// the start of saveElogeoDTO.
						return segmento.toEntity(cadastroGeralPostElogeoDTO.getCodigo(), tipoSegmento, situacaoSegmentoImob);
					}

					return segmento.toEntity(cadastroGeralPostElogeoDTO.getCodigo(), tipoSegmento);
				})
				.forEach(cadastroImobiliarioToSave.getSegmentos()::add);
	}

	private void setSituacaoImobiliarioToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
		// The caller has already checked that the situation is present, so only its id lookup can
		// fail here.
		cadastroImobiliarioToSave.setSituacaoImobiliario(
				eloRequireNonNull(cadastroImobiliarioService.getEm().find(SituacaoImobiliario.class,
						cadastroGeralPostElogeoDTO.getImobiliario().getSituacao().getId()),
						String.format("Situação do Imobiliário %s não encontrada.", cadastroGeralPostElogeoDTO.getImobiliario().getSituacao().getId())));
	}

	private void setTestadasGenericaToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
		// Each generic frontage is resolved by the code of its street, and an unknown street
		// aborts with a message naming that code.
		cadastroGeralPostElogeoDTO.getImobiliario().getTestadasGenericas().stream()
				.map(testadaGenerica -> {
					Logradouro logradouro = logradouroService.findByLogradouroAndCidadeEntidadePrincipal(testadaGenerica.getLogradouro().getCodigo())
							.orElseThrow(() -> new EloValidationException(String.format("Logradouro %s da Testada Genérica não encontrado.", testadaGenerica.getLogradouro().getCodigo())));
					return testadaGenerica.toEntity(logradouro);
				})
				.forEach(cadastroImobiliarioToSave.getTestadasGenericas()::add);
	}

	private void validaNumeroNuloTestadaGenericaPrincipal(final CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO) {
		// A frontage flagged principal (SIM) whose number is null or "" fails the check.
		// StringUtils.isEmpty does not trim, so a number of " " passes. Non-principal frontages
		// may have no number.
		boolean isTestadaPrincipalSemNumero = cadastroGeralPostElogeoDTO.getImobiliario().getTestadasGenericas().stream().anyMatch(testadaGenerica -> {
			BooleanSimNao isPrincipal = BooleanSimNao.fromValue(testadaGenerica.getPrincipal());
			boolean isNumeroEmpty = StringUtils.isEmpty(testadaGenerica.getNumero());
			return BooleanSimNao.SIM.equals(isPrincipal) && isNumeroEmpty;
		});
		if(isTestadaPrincipalSemNumero) throw new EloValidationException("O número da testada genérica principal deve ser preenchido.");
	}

	/**
	 * The stored registration is loaded even for new saves, because adicionarTestadasASalvar
	 * reuses any stored frontages it finds.
	 */
	private void setTestadasToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, Boolean novoCadastro, Long cadastroGeral, CadastroImobiliario cadastroImobiliarioToSave) {
		CadastroImobiliario cadImobiliario = cadastroImobiliarioService
				.findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroGeral);

		// Request moves happen only on updates of an existing stored registration. For new
		// records, or when nothing is stored, the code goes straight to adding frontages.
		if (Objects.nonNull(cadastroGeral) && !novoCadastro
				&& Objects.nonNull(cadImobiliario)) {
			try {
				List<CadastroImobiliarioTestada> testadasRemovidas = separarTestadasRemovidas
						(cadastroGeralPostElogeoDTO, cadImobiliario);

				// The principal is taken from the stored frontages, not from the request. With
				// stored {10 principal, 20} and request {10}, requests on 20 are moved to 10.
				Long testadaPrincipal = cadImobiliario.getTestadas().stream()
						.filter(CadastroImobiliarioTestada::getPrincipal).findFirst()
						.orElseThrow().getIdLogradouroTestada();

				removeVinculoSolicitacaoByTestadaRemovida(cadastroGeral, testadasRemovidas,
						testadaPrincipal);
			} catch (NoSuchElementException e) {
				throw new EloValidationException(String.format("Cadastro Imobiliário %d, não possui uma testada principal", cadastroGeral));
			}

		}
		adicionarTestadasASalvar(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave, cadImobiliario);
	}

	/**
	 * Returns the stored frontages whose idLogradouroTestada matches no secaoId in the request.
	 * Stored {10, 20, 30} with request {20} yields [10, 30]. An empty request list marks every
	 * stored frontage as removed.
	 */
	private List<CadastroImobiliarioTestada> separarTestadasRemovidas(final CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO,
																	final CadastroImobiliario cadImobiliario) {
		return cadImobiliario.getTestadas().stream()
				.filter(testada -> cadastroGeralPostElogeoDTO.getImobiliarioTestadas().stream()
						.noneMatch(cadTestada -> cadTestada.getSecaoId().equals(testada.getIdLogradouroTestada())))
				.collect(Collectors.toList());
	}

	/**
	 * For each removed frontage that has an alvará request for this registration, a
	 * SolicitacaoAlvara is saved with the same request id, pointing at the principal frontage, and
	 * a log entry is written. Frontages with no request are skipped.
	 */
	private void removeVinculoSolicitacaoByTestadaRemovida(final Long cadastroGeral,
														   final List<CadastroImobiliarioTestada> testadasRemovidas,
														   Long testadaPrincipal) {
		for (CadastroImobiliarioTestada testada : testadasRemovidas) {
			Optional<Long> solicitacao = solicitacaoAlvaraRepository.getSolicitacaoByLogradouroTestadaAndCadastroGeral(
					testada.getIdLogradouroTestada(), cadastroGeral);
			if (solicitacao.isPresent()) {
				solicitacaoAlvaraRepository.save(new SolicitacaoAlvara(solicitacao.get(), testadaPrincipal, cadastroGeral));
				saveLogSolicitacaoTestada(cadastroGeral, testada, solicitacao, testadaPrincipal);
			}
		}
	}

	private void adicionarTestadasASalvar(final CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO,
										  final CadastroImobiliario cadastroImobiliarioToSave,
										  final CadastroImobiliario cadastroImobiliarioOriginal) {
		// Stored frontages whose id matches a request secaoId are added as the existing objects,
		// not rebuilt. Their stored data stays as it was and the request's fields for them are not
		// applied.
		if(Objects.nonNull(cadastroImobiliarioOriginal)) {
			cadastroGeralPostElogeoDTO.getImobiliarioTestadas().forEach(testadaGeo -> cadastroImobiliarioOriginal.getTestadas().stream()
					.filter(testada -> testadaGeo.getSecaoId().equals(testada.getIdLogradouroTestada()))
					.forEach(cadastroImobiliarioToSave.getTestadas()::add));
		}

		// Request testadas that matched no stored testada above are built from the request. With
		// stored {10, 20} and request {20, 30}, 20 is reused and 30 is built. Each secaoId must
		// resolve to a LogradouroTestada.
		cadastroGeralPostElogeoDTO.getImobiliarioTestadas().stream()
				.filter(testada -> Objects.isNull(cadastroImobiliarioOriginal) || cadastroImobiliarioOriginal.getTestadas().stream()
						.noneMatch(original -> testada.getSecaoId().equals(original.getIdLogradouroTestada())))
				.map(testada -> {
					// The section id is loaded through the EntityManager. A missing
					// LogradouroTestada stops the save with a message naming that id.
					LogradouroTestada logradouroTestada = eloRequireNonNull(cadastroImobiliarioService.getEm()
									.find(LogradouroTestada.class, testada.getSecaoId()),
							String.format("Seção %s da Testada não localizada.", testada.getSecaoId()));
					return testada.toEntity(logradouroTestada);
				})
				.forEach(cadastroImobiliarioToSave.getTestadas()::add);
	}

	private void saveLogSolicitacaoTestada(final Long cadastroGeral,
										   final CadastroImobiliarioTestada testada,
										   final Optional<Long> solicitacao,
										   final Long testadaPrincipal) {

		// Each log entry records the registration, the removed frontage as the old one and the
		// principal as the new one, together with the request number.
		SolicitacaoTestadaLog log = new SolicitacaoTestadaLog();
		log.setTipoCadastro(TipoCadastro.IMOBILIARIO.getValue());
		log.setCadastroGeral(cadastroGeral);
		log.setIdTestadaNova(testadaPrincipal);
		log.setIdTestadaAntiga(testada.getIdLogradouroTestada());
		// orElseThrow cannot fail here, because the only caller passes the Optional only after
		// checking that it is present.
		log.setNumeroSolicitacaoAlvara(solicitacao.orElseThrow());

		solicitacaoTestadaLogRepository.save(log);
	}

}
