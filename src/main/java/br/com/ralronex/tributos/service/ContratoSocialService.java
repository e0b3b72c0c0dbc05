/*
 * Persists the social contracts of mobiliário registrations and keeps the registration's owners in
 * step with the contract's partners. save and update both build and validate the entity through
 * getContratoSocialEntityAndValidate, save it, and then rebuild the owners from the saved
 * partners. update only accepts the current contract and merges the request into the stored
 * entity. delete refuses the current contract and otherwise calls marcarComoExcluido. Each writing
 * method is transactional, so the contract and the owner changes are committed or rolled back
 * together.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.CpfCnpjUtils;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.dto.ContratoSocialDTO;
import br.com.ralronex.tributos.dto.ContratoSocialPessoaDTO;
import br.com.ralronex.tributos.repository.ContratoSocialRepository;
import br.com.ralronex.tributos.repository.mobiliario.CadastroMobiliarioRepository;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ContratoSocialService {

	private final ContratoSocialRepository contratoSocialRepository;
	private final CadastroMobiliarioRepository cadastroMobiliarioRepository;
	private final CadastroMobiliarioService cadastroMobiliarioService;
	private final VinculoService vinculoService;

	public ContratoSocialService(final ContratoSocialRepository contratoSocialRepository,
		final CadastroMobiliarioRepository cadastroMobiliarioRepository,
		final CadastroMobiliarioService cadastroMobiliarioService,
		final VinculoService vinculoService) {
		this.contratoSocialRepository = contratoSocialRepository;
		this.cadastroMobiliarioRepository = cadastroMobiliarioRepository;
		this.cadastroMobiliarioService = cadastroMobiliarioService;
		this.vinculoService = vinculoService;
	}

	/**
	 * A missing contract raises EloValidationException, not a 404 as in the other services.
	 */
	public ContratoSocial findById(final Long id) {
		return contratoSocialRepository.findById(id)
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o contrato social com o id: %d.", id)));
	}

	@Transactional
	public ContratoSocialDTO save(final ContratoSocialDTO contratoSocialDTO) {
		ContratoSocial contratoSocial = getContratoSocialEntityAndValidate(contratoSocialDTO);

		contratoSocial = contratoSocialRepository.save(contratoSocial);
		// Uses the saved entity so owners are built from the persisted partners with their pessoa
		// references.
		updateProprietariosDoCadastroMobiliario(contratoSocial.getCadastroMobiliario(), contratoSocial.getPessoas());

		return ContratoSocialDTO.from(contratoSocial);
	}

	@Transactional
	public ContratoSocialDTO update(final ContratoSocialDTO contratoSocialDTO) {
		// The current-contract check uses the registration and sequence sent by the client, before
		// the entity is loaded.
		if (!contratoSocialRepository.isContratoAtual(contratoSocialDTO.getCadastroMobiliario(), contratoSocialDTO.getSequencia())) {
			throw new EloValidationException("Edição permitida apenas para o contrato social atual.");
		}

		ContratoSocial contratoSocialToMerge = getContratoSocialEntityAndValidate(contratoSocialDTO);
		// Loads the stored contract by the id from the request; merge then copies the validated
		// values onto it before saving.
		ContratoSocial contratoSocialFound = findById(contratoSocialToMerge.getId());
		ContratoSocial contratoSocialSalvo = contratoSocialRepository.save(contratoSocialFound.merge(contratoSocialToMerge));
		updateProprietariosDoCadastroMobiliario(contratoSocialSalvo.getCadastroMobiliario(), contratoSocialSalvo.getPessoas());

		return ContratoSocialDTO.from(contratoSocialSalvo);
	}

	/**
	 * Checks, in order, that the registration exists, that the titular is not also a partner, that
	 * a sequence is assigned, that at least one partner is responsible, and that shares total 100.
	 * It throws on the first rule that fails.
	 */
	private ContratoSocial getContratoSocialEntityAndValidate(final ContratoSocialDTO contratoSocialDTO) {
		ContratoSocial contratoSocial = contratoSocialDTO.toEntity();

		CadastroMobiliario cadastroMobiliario = cadastroMobiliarioRepository.findById(contratoSocialDTO.getCadastroMobiliario())
			.orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o cadastro mobiliário com o id: %d.", contratoSocialDTO.getCadastroMobiliario())));
		contratoSocial.setCadastroMobiliario(cadastroMobiliario);

		validarTitularNaoIncluidoComoSocio(cadastroMobiliario, contratoSocialDTO.getPessoas());

		// A sequence is assigned only when none was sent, so updates keep their existing sequence
		// and new contracts get findProximaSequencia for that registration.
		if (Objects.isNull(contratoSocial.getSequencia())) {
			contratoSocial.setSequencia(contratoSocialRepository.findProximaSequencia(cadastroMobiliario.getId()));
		}

		// An empty partner list also fails here, since noneMatch is true for it.
		if (contratoSocial.getPessoas().stream().noneMatch(ContratoSocialPessoa::getResponsavel)) {
			throw new EloValidationException("É obrigatório ter ao menos um responsável principal vinculado ao contrato social.");
		}

		// compareTo ignores scale, so 100.00 passes while 99.99 or 100.01 fails.
		if (BigDecimal.valueOf(100).compareTo(contratoSocial.getTotalPercentualSocios()) != 0) {
			throw new EloValidationException("O total da soma dos percentuais dos sócios deve ser 100%.");
		}

		return contratoSocial;
	}

	@Transactional
	public void delete(final Long id) {
		// An empty result means the contract does not exist; true means it is the current one.
		Boolean isAtual = contratoSocialRepository.isContratoAtualById(id)
				.orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o contrato social com o id: %d.", id)));

		if (Boolean.TRUE.equals(isAtual)) {
			throw new EloValidationException("Não é permitido excluir o contrato social atual.");
		}

		contratoSocialRepository.marcarComoExcluido(id);
	}

	/**
	 * Compares the titular's document with each partner in the request DTO, not with the built
	 * entity. Both sides go through the same normalizeAlphaNumeric call before equality. A
	 * registration without a titular skips the check.
	 */
	private void validarTitularNaoIncluidoComoSocio(final CadastroMobiliario cadastroMobiliario,
			final List<ContratoSocialPessoaDTO> socios) {
		final Pessoa pessoaTitular = cadastroMobiliario.getPessoa();
		if (pessoaTitular == null) {
			return;
		}

		final String cpfCnpjTitular = CpfCnpjUtils.normalizeAlphaNumeric(pessoaTitular.getCnpjCpf());

		boolean titularIncluidoComoSocio = socios.stream()
				.anyMatch(socio -> isTitularInclusoComoSocio(cpfCnpjTitular, socio));

		if (titularIncluidoComoSocio) {
			throw new EloValidationException(
					"O CPF/CNPJ informado já está vinculado como titular da inscrição mobiliária e não pode ser incluído novamente no Contrato Social.");
		}
	}

	private boolean isTitularInclusoComoSocio(final String cpfCnpjTitular, final ContratoSocialPessoaDTO socio) {
		// A blank titular document or a partner without a document never counts as a match.
		if (cpfCnpjTitular == null || cpfCnpjTitular.isBlank() || socio.getCpfCnpj() == null) {
			return false;
		}
		return cpfCnpjTitular.equals(CpfCnpjUtils.normalizeAlphaNumeric(socio.getCpfCnpj()));
	}

	/**
	 * Maps each existing owner's pessoa id to its owner id, so a partner who is already an owner
	 * reuses that owner id. A new partner gets a null id. For example, owners {pessoa 10 -> owner
	 * 5} and partners with pessoas 10 and 20 give owners with ids 5 and null. Every owner built
	 * here has vínculo SOCIO.
	 */
	public void updateProprietariosDoCadastroMobiliario(final CadastroMobiliario cadastroMobiliario,
			final List<ContratoSocialPessoa> socios) {
		final Vinculo vinculo = vinculoService.findVinculoByTipoVinculo(TipoVinculo.SOCIO);
		final HashMap<Long, Long> proprietarioByPessoa = new HashMap<>();

		cadastroMobiliario.getProprietarios().forEach(p -> proprietarioByPessoa.put(p.getIdPessoa(), p.getId()));
		socios.forEach(s -> proprietarioByPessoa.putIfAbsent(s.getPessoa().getId(), null));

		final List<Proprietario> proprietarios = socios.stream()
				.map(socio -> {
					final Proprietario entity = new Proprietario();
					entity.setId(proprietarioByPessoa.get(socio.getPessoa().getId()));
					entity.setPessoa(socio.getPessoa());
					// The responsible flag becomes the principal flag, and the capital share
					// becomes the owner's percentage.
					entity.setPrincipal(socio.getResponsavel());
					entity.setPercentual(socio.getPercentualCapital());
					entity.setVinculo(vinculo);
					entity.setCadastroGeral(cadastroMobiliario);

					return entity;
				}).collect(Collectors.toList());

		// Hands the whole rebuilt list to cadastroMobiliarioService.atualizaProprietarios, which
		// applies the owner changes to the registration.
		cadastroMobiliarioService.atualizaProprietarios(cadastroMobiliario, proprietarios);
	}

}
