/*
 * Creates, looks up, updates and deletes standalone general registrations: CadastroGeral records
 * of type AVULSO that belong to one Pessoa. A new record can be built from a person's main address
 * with that person as the single principal owner at 100%. DTO writes go through beforeSave, then
 * merge for updates, then save, which validates the dynamic-field answers before persisting, and
 * finally loadDTO, which attaches the grouped answers. Person lookups by CPF/CNPJ or id turn a
 * missing person into a BAD_REQUEST RestException. Status queries list a person's non-deleted
 * avulso ids next to the global setting for allowing duplicates.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.dto.CadastroAvulsoDTO;
import br.com.ralronex.tributos.dto.CadastroGeralDTO;
import br.com.ralronex.tributos.dto.StatusCadastroAvulsoByPessoaDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class CadastroAvulsoService {

	/**
	 * Vinculo id given to the owner in gerarParaPessoa; only the id is set on a new Vinculo, so
	 * the owner's link is identified by this key alone.
	 */
	public static final long VINCULO_PRINCIPAL = 1L;

	private final CadastroGeralRepository cadastroGeralRepository;
	private final PessoaService pessoaService;
	private final VinculoService vinculoService;
	private final ParametroGeralService parametroGeralService;
	private final RespostaService respostaService;
	private final CadastroGeralService cadastroGeralService;

	public CadastroAvulsoService(CadastroGeralRepository cadastroGeralRepository, PessoaService pessoaService,
	                             VinculoService vinculoService, ParametroGeralService parametroGeralService,
	                             RespostaService respostaService, CadastroGeralService cadastroGeralService) {
		this.cadastroGeralRepository = cadastroGeralRepository;
		this.pessoaService = pessoaService;
		this.vinculoService = vinculoService;
		this.parametroGeralService = parametroGeralService;
		this.respostaService = respostaService;
		this.cadastroGeralService = cadastroGeralService;
	}

	/**
	 * Builds an unsaved AVULSO record and copies the six address fields from the person's main
	 * address; when the person has no main address, those fields stay unset.
	 */
	private static CadastroGeral from(Pessoa pessoa) {
		CadastroGeral cadastroGeral = new CadastroGeral();
		cadastroGeral.setTipoCadastro(TipoCadastro.AVULSO);
		cadastroGeral.setPessoa(pessoa);

		EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();
		if (Objects.nonNull(enderecoPrincipal)) {
			cadastroGeral.setBairro(enderecoPrincipal.getBairro());
			cadastroGeral.setLogradouro(enderecoPrincipal.getLogradouro());
			cadastroGeral.setComplemento(enderecoPrincipal.getComplemento());
			cadastroGeral.setCidade(enderecoPrincipal.getCidade());
			cadastroGeral.setNumero(enderecoPrincipal.getNumero());
			cadastroGeral.setCep(enderecoPrincipal.getCep());
		}
		return cadastroGeral;
	}

	/**
	 * The null check sits outside the try, so a null request surfaces as IllegalArgumentException.
	 * Any exception inside, including those from the person services, is rethrown as
	 * EloValidationException whose message embeds the original exception's toString.
	 */
	public IncluirPessoaAndCadastroAvulsoResponseDTO incluirCadastroAvulsoEPessoa(IncluirPessoaRequestDTO request) {
		if (request == null) {
			throw new IllegalArgumentException("Request não pode ser nulo");
		}
		try {
			Pessoa pessoaIncluida = pessoaService.incluirPessoa(request);
			Pessoa pessoaComEnderecos = processarEnderecosPessoa(pessoaIncluida, request);
			CadastroGeral cadastroAvulso = obterOuCriarCadastroAvulso(pessoaComEnderecos, request);
			return IncluirPessoaAndCadastroAvulsoResponseDTO.of(
				cadastroAvulso);
		} catch (Exception e) {
			throw new EloValidationException(
				String.format("Falha ao processar inclusão de pessoa e Cadastro Avulso:  %s", e)
			);
		}
	}

	private Pessoa processarEnderecosPessoa(Pessoa pessoa, IncluirPessoaRequestDTO request) {
		// Addresses are applied only when the saved person has none and the request has some; e.g.
		// a person with 0 addresses and a request with 2 is updated, while a person with 1 address
		// keeps it and the request's addresses are ignored.
		if (precisaIncluirEnderecos(pessoa, request)) {
			return pessoaService.alterarEnderecoPessoa(request.toPessoaDTO());
		}

		return pessoa;
	}

	private boolean precisaIncluirEnderecos(Pessoa pessoa, IncluirPessoaRequestDTO request) {
		boolean pessoaSemEnderecos = CollectionUtils.isEmpty(pessoa.getEnderecos());
		boolean requestSemEnderecos = CollectionUtils.isEmpty(
			request.getEnderecos().getItems()
		);
		return pessoaSemEnderecos && !requestSemEnderecos;
	}

	/**
	 * Reuses the first non-deleted avulso record in ascending cadastroGeral order; orElseGet is
	 * lazy, so a new record is generated and saved only when the person has none.
	 */
	public CadastroGeral obterOuCriarCadastroAvulso(Pessoa pessoa, IncluirPessoaRequestDTO request) {
		return findByPessoaId(pessoa.getId())
			.stream()
			.findFirst()
			.orElseGet(() -> gerarParaPessoa(pessoa, request));
	}

	public CadastroGeralDTO newCadastroAvulsoByPessoaCnpjCpf(String cnpjCpf) {
		Pessoa pessoa = findPessoa(cnpjCpf);
		return newCadastroAvulsoByPessoa(pessoa).toCadastroGeralDTO();
	}

	public CadastroGeralDTO newCadastroAvulsoByPessoaId(long pessoaId) {
		Pessoa pessoa = findPessoaByIdUnico(pessoaId);
		return newCadastroAvulsoByPessoa(pessoa).toCadastroGeralDTO();
	}

	/**
	 * Uses an empty request DTO, so orgaoPublico and visivelNfse take whatever that DTO defaults
	 * to. Unlike obterOuCriarCadastroAvulso, it creates a new record even if the person already
	 * has one, then indexes it.
	 */
	public CadastroGeral newCadastroAvulsoByPessoa(Pessoa pessoa) {
		final CadastroGeral cadastroGeral = gerarParaPessoa(pessoa, new IncluirPessoaRequestDTO());
		cadastroGeralService.indexCadastroGeral(cadastroGeral);
		return cadastroGeral;
	}

	/**
	 * Persists through the repository directly, so the answer validation done in
	 * save(CadastroGeral) does not run here.
	 */
	private CadastroGeral gerarParaPessoa(Pessoa pessoa,
	                                      IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
		Vinculo vinculoPrincipal = new Vinculo();
		vinculoPrincipal.setId(VINCULO_PRINCIPAL);

		CadastroGeral cadastroAvulso = from(pessoa);
		Proprietario proprietario = new Proprietario();
		proprietario.setPessoa(pessoa);
		proprietario.setPrincipal(Boolean.TRUE);
		proprietario.setPercentual(new BigDecimal("100"));
		proprietario.setVinculo(vinculoPrincipal);

		cadastroAvulso.setOrgaoPublico(
			incluirPessoaRequestDTO.getOrgaoPublico()
		);
		cadastroAvulso.setVisivelNfse(incluirPessoaRequestDTO.getVisivelNfse());

		cadastroAvulso.getProprietarios().add(proprietario);
		return cadastroGeralRepository.save(cadastroAvulso);
	}

	/**
	 * Only records of type AVULSO that are not logically deleted are returned; the argument is the
	 * person's id.
	 */
	public List<CadastroGeral> findByPessoaId(Long pessoa) {
		return cadastroGeralRepository.findByPessoaIdAndTipoCadastroAndExclusaoLogicaFalseOrderByCadastroGeralAsc(pessoa, TipoCadastro.AVULSO);
	}

	public CadastroAvulsoDTO findCadastroAvulso(Long idCadastroAvulso) {
		return loadDTO(buscaCadastroAvulso(idCadastroAvulso));
	}

	/**
	 * findById does not filter on exclusaoLogica, so logically deleted records are returned too;
	 * merge checks that flag itself.
	 */
	public CadastroGeral buscaCadastroAvulso(Long idCadastroAvulso) {
		return cadastroGeralRepository.findById(idCadastroAvulso)
		                              .orElseThrow(() -> new EloValidationException("Cadastro avulso não encontrado."));
	}

	/**
	 * Counts only non-deleted AVULSO records whose owner person has this document.
	 */
	public Boolean existsByCnpjCpf(String cnpjCpf) {
		return cadastroGeralRepository.existsByTipoCadastroAndPessoaCnpjCpfAndExclusaoLogicaFalse(TipoCadastro.AVULSO, cnpjCpf);
	}

	public StatusCadastroAvulsoByPessoaDTO statusCadastroAvulsoByPessoa(String cnpjCpf) {
		Pessoa pessoa = findPessoa(cnpjCpf);
		return statusCadastroAvulsoByPessoa(pessoa);
	}

	public StatusCadastroAvulsoByPessoaDTO statusCadastroAvulsoByPessoaId(Long pessoaId) {
		Pessoa pessoa = findPessoaByIdUnico(pessoaId);
		return statusCadastroAvulsoByPessoa(pessoa);
	}

	/**
	 * existeCadastro is true exactly when at least one active id was found. permiteInserirNovo
	 * comes from a global parameter and does not depend on this person.
	 */
	private StatusCadastroAvulsoByPessoaDTO statusCadastroAvulsoByPessoa(Pessoa pessoa) {
		List<Long> cadastros = this.findByPessoaId(pessoa.getId())
		                           .stream()
		                           .map(CadastroGeral::getId)
		                           .collect(Collectors.toList());

		StatusCadastroAvulsoByPessoaDTO status = new StatusCadastroAvulsoByPessoaDTO();
		status.setCadastros(cadastros);
		status.setExisteCadastro(!cadastros.isEmpty());
		status.setPermiteInserirNovo(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_CADASTRO_AVULSO_DUPLICADO));

		return status;
	}

	private Pessoa findPessoa(String cnpjCpf) {
		// findByCnpjCpf can yield null, which Optional.ofNullable turns into a 400 response naming
		// the document.
		return Optional.ofNullable(pessoaService.findByCnpjCpf(cnpjCpf))
		               .orElseThrow(() -> new RestException(HttpStatus.BAD_REQUEST,
		                                                    String.format("Pessoa não encontrada para o documento %s", cnpjCpf)));
	}

	/**
	 * Runs validation before toEntity, so invalid DTOs are never converted. The principal owner is
	 * appended to whatever owners toEntity produced, with the vinculo looked up by
	 * TipoVinculo.PRINCIPAL. Observations whose user is null or blank get the current preferred
	 * username; ones that already name a user keep it.
	 */
	public CadastroGeral beforeSave(CadastroAvulsoDTO cadastroAvulsoDTO) {
		beforeToEntityValidation(cadastroAvulsoDTO);

		CadastroGeral cadastroAvulso = cadastroAvulsoDTO.toEntity();

		Proprietario proprietarioPrincipal = new Proprietario();
		proprietarioPrincipal.setPessoa(cadastroAvulsoDTO.getProprietarioPrincipal());
		proprietarioPrincipal.setPrincipal(Boolean.TRUE);
		proprietarioPrincipal.setVinculo(vinculoService.findVinculoByTipoVinculo(TipoVinculo.PRINCIPAL));
		proprietarioPrincipal.setPercentual(BigDecimal.valueOf(100));
		cadastroAvulso.getProprietarios().add(proprietarioPrincipal);
		cadastroAvulso.getObservacoes().stream()
				.filter(obs -> obs.getUsuario() == null || obs.getUsuario().isBlank())
		    .forEach(obs -> obs.setUsuario(SecurityUtils.getPreferredUsername()));
		return cadastroAvulso;
	}

	/**
	 * findByIdUnico returns an Optional, so a missing id becomes a 400 RestException naming the
	 * id.
	 */
	private Pessoa findPessoaByIdUnico(Long pessoaId) {
		return pessoaService.findByIdUnico(pessoaId)
		                    .orElseThrow(() -> new RestException(HttpStatus.BAD_REQUEST,
		                                                         String.format("Pessoa %s não encontrada",
		                                                                       pessoaId)));
	}

	public CadastroAvulsoDTO save(CadastroAvulsoDTO cadastroAvulsoDTO) {
		// Optional.of throws NullPointerException for a null DTO. Otherwise the chain is
		// beforeSave, save(CadastroGeral) with answer validation, then loadDTO.
		return Optional.of(cadastroAvulsoDTO)
		               .map(this::beforeSave)
		               .map(this::save)
		               .map(this::loadDTO)
		               .get();
	}

	public CadastroAvulsoDTO update(Long id, CadastroAvulsoDTO cadastroAvulsoDTO) {
		// Same chain as save, but merge copies the prepared entity onto the stored one, so the
		// DTO's id must equal the path id.
		return Optional.of(cadastroAvulsoDTO)
		               .map(this::beforeSave)
		               .map(cadastroAvulsoToSave -> merge(id, cadastroAvulsoToSave))
		               .map(this::save)
		               .map(this::loadDTO)
		               .get();
	}

	public CadastroGeral save(CadastroGeral cadastroAvulso) {
		// A failed answer validation stops the save, so nothing is written.
		respostaService.validaRespostas(cadastroAvulso.getRespostasAvulso(), FuncionalidadeCampo.AVULSO);
		return cadastroGeralRepository.save(cadastroAvulso);
	}

	public CadastroAvulsoDTO loadDTO(CadastroGeral cadastroAvulso) {
		CadastroAvulsoDTO retorno = CadastroAvulsoDTO.from(cadastroAvulso);
		// Answers are fetched by the DTO's id, so this must be given a persisted record that has
		// an id.
		retorno.setRespostasAvulso(respostaService.getRespostasAgrupadas(FuncionalidadeCampo.AVULSO, retorno.getId()));
		return retorno;
	}

	public CadastroGeral merge(Long id, CadastroGeral cadastroAvulsoToMerge) {
		// Rejects logically deleted records and id mismatches; e.g. path id 10 with an entity id
		// of 10 passes, while entity id 11 or a null entity id throws.
		CadastroGeral cadastroAvulsoFound = buscaCadastroAvulso(id);

		if (cadastroAvulsoFound.getExclusaoLogica()) {
			throw new EloValidationException("Cadastro avulso está inativo.");
		}

		if (!cadastroAvulsoFound.getId().equals(cadastroAvulsoToMerge.getId())) {
			throw new EloValidationException("Para fazer o merge, os cadastros devem ter o mesmo id.");
		}

		// Scalar fields are overwritten even when the incoming value is null. Collections go
		// through the entity's merge and add methods, and dataAlteracao becomes today. The
		// returned entity is not yet saved.
		cadastroAvulsoFound.setLogradouro(cadastroAvulsoToMerge.getLogradouro());
		cadastroAvulsoFound.setCep(cadastroAvulsoToMerge.getCep());
		cadastroAvulsoFound.setPessoa(cadastroAvulsoToMerge.getPessoa());
		cadastroAvulsoFound.setNumero(cadastroAvulsoToMerge.getNumero());
		cadastroAvulsoFound.setComplemento(cadastroAvulsoToMerge.getComplemento());
		cadastroAvulsoFound.setBairro(cadastroAvulsoToMerge.getBairro());
		cadastroAvulsoFound.setCidade(cadastroAvulsoToMerge.getCidade());
		cadastroAvulsoFound.setUsuario(cadastroAvulsoToMerge.getUsuario());
		cadastroAvulsoFound.setDataAlteracao(LocalDate.now());
		cadastroAvulsoFound.setVisivelNfse(cadastroAvulsoToMerge.getVisivelNfse());
		cadastroAvulsoFound.setOrgaoPublico(cadastroAvulsoToMerge.getOrgaoPublico());
		cadastroAvulsoFound.setDescontoCondicionado(cadastroAvulsoToMerge.getDescontoCondicionado());
		cadastroAvulsoFound.setSubstituicaoTributariaCadastroGeral(cadastroAvulsoToMerge.getSubstituicaoTributariaCadastroGeral());
		cadastroAvulsoFound.mergeProprietarios(cadastroAvulsoToMerge.getProprietarios());
		cadastroAvulsoFound.addObservacoes(cadastroAvulsoToMerge.getObservacoes());
		cadastroAvulsoFound.mergeRespostaAvulso(cadastroAvulsoToMerge.getRespostasAvulso());
		cadastroAvulsoFound.mergeSaneparMatriculas(cadastroAvulsoToMerge.getSaneparMatriculas());
		cadastroAvulsoFound.setCadastroGeralAnterior(cadastroAvulsoToMerge.getCadastroGeralAnterior());
		return cadastroAvulsoFound;
	}

	private void beforeToEntityValidation(CadastroAvulsoDTO cadastroAvulsoDTO) {
		Pessoa proprietarioPrincipal = cadastroAvulsoDTO.getProprietarioPrincipal();

		// Checks run in order and the first failure is thrown. The code is required only when the
		// sequential-code parameter is false.
		if (!codigoAvulsoSequencial() && Objects.isNull(cadastroAvulsoDTO.getCodigo())) {
			throw new EloValidationException("Código do cadastro é obrigatório.");
		}

		if (Objects.isNull(proprietarioPrincipal)) {
			throw new EloValidationException("Contribuinte é obrigatório.");
		}

		// A null estrangeiro counts as not foreign, so CPF/CNPJ is required unless the flag is
		// exactly TRUE.
		boolean isEstrangeiro = Boolean.TRUE.equals(proprietarioPrincipal.getEstrangeiro());
		boolean isDocumentoAusente = Objects.isNull(proprietarioPrincipal.getCnpjCpf());
		if (!isEstrangeiro && isDocumentoAusente) {
			throw new EloValidationException("CPF/CNPJ é obrigatório.");
		}

		// Each responsible entry needs both a person and a vínculo; the first entry missing either
		// aborts the whole save.
		cadastroAvulsoDTO.getResponsaveis()
		                 .forEach(proprietario -> {
			                 if (Objects.isNull(proprietario.getPessoa())) {
				                 throw new EloValidationException("Responsável é obrigatório.");
			                 }

			                 if (Objects.isNull(proprietario.getVinculo())) {
				                 throw new EloValidationException("Vínculo é obrigatório.");
			                 }
		                 });
	}

	/**
	 * Reads the CODIGO_AVULSO_SEQUENCIAL parameter scoped to the tax module; when it is true,
	 * codes may be left empty.
	 */
	private boolean codigoAvulsoSequencial() {
		return parametroGeralService
				.getParamValueAsBoolean(
						ParametroGeralEnum.CODIGO_AVULSO_SEQUENCIAL,
						ModuloEnum.MODULO_TRIBUTARIO.getValue()
				);
	}

	/**
	 * Calls the repository delete instead of setting exclusaoLogica; a missing id throws the
	 * not-found EloValidationException first.
	 */
	public void delete(Long idCadastroAvulso) {
		cadastroGeralRepository.delete(buscaCadastroAvulso(idCadastroAvulso));
	}
}
