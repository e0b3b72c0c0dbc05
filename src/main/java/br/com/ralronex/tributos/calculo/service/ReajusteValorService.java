/*
 * Builds, applies and reverses a yearly percentage adjustment of value tables and frontage tables.
 * simular checks that the fiscal year has no effective adjustment and no other simulation. It then
 * loads current values from the repository, computes adjusted values into items owned by one
 * ReajusteValor, and saves it. efetivar and estornar reload a saved adjustment, save its new
 * status, and then have the repository write the item values into the tables or undo them. The
 * UTILIZA_TESTADA_GENERICA parameter is read at both stages and chooses between per-frontage and
 * generic frontage tables.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.dto.ReajusteTabelaValorAlteracaoDTO;
import br.com.ralronex.tributos.calculo.dto.ReajusteValorSimulacaoDTO;
import br.com.ralronex.tributos.calculo.repository.ReajusteValorRepository;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.calculo.ReajusteValor;
import br.com.ralronex.tributos.domain.calculo.ReajusteValorItem;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.domain.parcelamento.StatusReajusteValor;
import br.com.ralronex.tributos.domain.parcelamento.TipoReajusteValor;
import br.com.ralronex.tributos.domain.parcelamento.TipoReajusteValorItem;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ConfiguracaoInscricaoCadastralService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.ws.rs.NotFoundException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class ReajusteValorService extends CrudService<ReajusteValor, Long> {

	private final ReajusteValorRepository reajusteValorRepository;
	private final ParametroGeralService parametroGeralService;
	private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

	/**
	 * Links every item back to its owning adjustment before persisting, so items get the
	 * back-reference even when they were not built by the alterar methods below.
	 */
	@Override
	protected void beforeSave(ReajusteValor entity, Authentication authentication) {
		super.beforeSave(entity, authentication);
		entity.getItens().forEach(valorItem -> valorItem.setReajusteValor(entity));
	}

	@Override
	public ReajusteValor findOne(final Long id) {
		
		// A null from the repository becomes a JAX-RS NotFoundException. getReajusteValor,
		// efetivar and estornar rely on this instead of checking for null themselves.
		return Optional.ofNullable(reajusteValorRepository.findOne(id))
				.orElseThrow(() -> new NotFoundException(String.format("Não foi encontrada a simulação com id %d", id)));
		
	}

	/**
	 * With a null id this creates a new simulation for the fiscal year. With an id it reloads that
	 * adjustment and recomputes all its items from current table values.
	 */
	public ReajusteValor simular(final ReajusteValorSimulacaoDTO simulacaoDTO) {

		validaSeExisteReajusteEfetivado(simulacaoDTO.getExercicio());
		validaSeExisteReajusteEmSimulacao(simulacaoDTO.getId(), simulacaoDTO.getExercicio());

		// Turns the percent into a fraction with four decimals using HALF_EVEN. For example, 7.5
		// becomes 0.0750 and 3.33333 becomes 0.0333.
		final BigDecimal percentual = simulacaoDTO.getValor().divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
		final Boolean utilizaTestadaGenerica = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA);
		final ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral = configuracaoInscricaoCadastralService.getConfiguracao();

		ReajusteValor reajusteValor = this.getReajusteValor(simulacaoDTO);
		reajusteValor.setData(LocalDateTime.now());
		reajusteValor.setValor(simulacaoDTO.getValor());
		// Clearing first makes a re-simulation replace the previous items rather than append to
		// them.
		reajusteValor.getItens().clear();

		this.alterarTabelaValor(configuracaoInscricaoCadastral, reajusteValor, simulacaoDTO.getExercicio(), percentual);

		// Only an explicit FALSE selects per-frontage tables, so a null parameter value falls
		// through to the generic branch.
		if (Boolean.FALSE.equals(utilizaTestadaGenerica)) {
			this.alterarTestada(configuracaoInscricaoCadastral, reajusteValor, simulacaoDTO.getExercicio(), percentual);
		} else {
			this.alterarTestadaGenerica(configuracaoInscricaoCadastral, reajusteValor, simulacaoDTO.getExercicio(), percentual);
		}

		return save(reajusteValor, null);
	}
	
	private void validaSeExisteReajusteEfetivado(Long exercicio) {
		
		final ReajusteValor reajusteValorExistente = reajusteValorRepository.findByExercicioAndStatus(exercicio, StatusReajusteValor.EFETIVADO);
		
		if (Objects.nonNull(reajusteValorExistente)) {
			throw new EloValidationException(String.format("Já existe um reajuste para o exercícío %d com status Efetivado", exercicio));
		}
	}
	
	/**
	 * An existing simulation for the year is accepted only when the request re-simulates that same
	 * record. A request with a null id, or with another id, is rejected.
	 */
	private void validaSeExisteReajusteEmSimulacao(Long id, Long exercicio) {

		final ReajusteValor reajusteValorExistente = reajusteValorRepository.findByExercicioAndStatus(exercicio, StatusReajusteValor.SIMULACAO);

		if (Objects.nonNull(reajusteValorExistente) && (Objects.isNull(id) || id.compareTo(reajusteValorExistente.getId()) != 0)) {
			throw new EloValidationException(String.format("Já existe um reajuste para o exercícío %d com status Simulação", exercicio));
		}
	}

	/**
	 * New records start as ANUAL, owned by the current user, with status SIMULACAO. Loaded records
	 * keep their stored type, user and status.
	 */
	private ReajusteValor getReajusteValor(final ReajusteValorSimulacaoDTO simulacaoDTO) {
		
		if (Objects.nonNull(simulacaoDTO.getId())) {
			return findOne(simulacaoDTO.getId());
		}
		
		final ReajusteValor reajusteValor = new ReajusteValor();
		reajusteValor.setTipo(TipoReajusteValor.ANUAL);
		reajusteValor.setUsuario(SecurityUtils.getUserAise());
		reajusteValor.setExercicio(simulacaoDTO.getExercicio());
		reajusteValor.setStatus(StatusReajusteValor.SIMULACAO);
		return reajusteValor;
	}

	public void alterarTabelaValor(final ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral,
			final ReajusteValor reajusteValor, final Long exercicio, final BigDecimal reajuste) {

		// Entries whose value is zero are dropped here, so no item is created for them. For each
		// remaining entry the adjusted value is value plus value times the fraction, at scale 2.
		// For example, 100.00 with 0.0750 gives 107.50.
		final List<ReajusteTabelaValorAlteracaoDTO> valores = reajusteValorRepository.loadItensTabelaValor(exercicio).stream()
				.filter(vl -> BigDecimal.ZERO.compareTo(vl.getValor()) != 0)
				.toList();

		for (ReajusteTabelaValorAlteracaoDTO dto : valores) {

			final ReajusteValorItem rvi = ReajusteValorItem.of(dto);

			rvi.setTipo(TipoReajusteValorItem.TABELA_VALOR);
			rvi.setReajusteValor(reajusteValor);
			rvi.setDescricao(dto.getDescricaoCompleta(configuracaoInscricaoCadastral, TipoReajusteValorItem.TABELA_VALOR));
			rvi.setValorAtualizado(rvi.getValor()
					.add(rvi.getValor().multiply(reajuste))
					.setScale(2, RoundingMode.HALF_EVEN));

			reajusteValor.getItens().add(rvi);
		}
	}

	public void alterarTestada(final ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral,
			final ReajusteValor reajusteValor, final Long exercicio, final BigDecimal reajuste) {

		final List<ReajusteTabelaValorAlteracaoDTO> valores = reajusteValorRepository.loadItensTabelaTestada(exercicio);

		for (ReajusteTabelaValorAlteracaoDTO dto : valores) {

			final ReajusteValorItem rvi = ReajusteValorItem.of(dto);

			rvi.setTipo(TipoReajusteValorItem.TABELA_TESTADA);
			rvi.setReajusteValor(reajusteValor);
			rvi.setDescricao(dto.getDescricaoCompleta(configuracaoInscricaoCadastral, TipoReajusteValorItem.TABELA_TESTADA));

			// Zero-valued frontage entries still become items, but this method does not set
			// valorAtualizado for them.
			if (dto.getValor().compareTo(BigDecimal.ZERO) != 0) {
				rvi.setValorAtualizado(dto.getValor()
						.add(dto.getValor().multiply(reajuste))
						.setScale(2, RoundingMode.HALF_EVEN));
			}

			// The ITBI value is copied as is and adjusted on its own with the same fraction. For
			// example, 40.00 with 0.0750 gives 43.00. A zero ITBI value is left without an
			// adjusted value.
			rvi.setValorItbi(dto.getValorItbi());

			if (dto.getValorItbi().compareTo(BigDecimal.ZERO) != 0) {
				rvi.setValorItbiAtualizado(dto.getValorItbi()
						.add(dto.getValorItbi().multiply(reajuste))
						.setScale(2, RoundingMode.HALF_EVEN));
			}

			reajusteValor.getItens().add(rvi);
		}
	}

	public void alterarTestadaGenerica(final ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral,
			final ReajusteValor reajusteValor, final Long exercicio, final BigDecimal reajuste) {

		final List<ReajusteTabelaValorAlteracaoDTO> valores = reajusteValorRepository
				.loadItensTabelaTestadaGenerica(exercicio);

		for (final ReajusteTabelaValorAlteracaoDTO dto : valores) {

			final ReajusteValorItem rvi = ReajusteValorItem.of(dto);

			rvi.setTipo(TipoReajusteValorItem.TABELA_TESTADA_GENERICA);
			rvi.setReajusteValor(reajusteValor);
			rvi.setDescricao(dto.getDescricaoCompleta(configuracaoInscricaoCadastral, TipoReajusteValorItem.TABELA_TESTADA_GENERICA));

			// Same rule as the per-frontage tables: zero values become items without an adjusted
			// value. There is no ITBI value in this branch.
			if (dto.getValor().compareTo(BigDecimal.ZERO) != 0) {
				rvi.setValorAtualizado(dto.getValor().add(dto.getValor().multiply(reajuste))
						.setScale(2, RoundingMode.HALF_EVEN));
			}

			reajusteValor.getItens().add(rvi);
		}
	}

	/**
	 * Deletes directly by id without loading the record or reading its status.
	 */
	public void apagarSimulacao(final Long id) {
		reajusteValorRepository.deleteById(id);
	}
	
	/**
	 * The estornar flag is passed through to the repository updates, which apply (FALSE) or
	 * reverse (TRUE) the stored item values. The parameter is read again here, so the frontage
	 * table set depends on its value at this moment.
	 */
	private void aplicarAlteracoesValor(final ReajusteValor reajusteValor, final Boolean estornar) {

		final Boolean utilizaTestadaGenerica = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA);
		
		reajusteValorRepository.atualizarTabelaValorByReajuste(reajusteValor.getId(), estornar);
		
		if (Boolean.FALSE.equals(utilizaTestadaGenerica)) {
			reajusteValorRepository.atualizarTestadasByReajuste(reajusteValor.getId(), estornar);
		} else {
			reajusteValorRepository.atualizarTestadasGenericasByReajuste(reajusteValor.getId(), estornar);
		}
	}

	/**
	 * Only the id of the argument is used; every other field comes from the reloaded record. The
	 * status is saved before the table updates run.
	 */
	public ReajusteValor efetivar(ReajusteValor reajusteValor) {

		ReajusteValor reajuste = this.findOne(reajusteValor.getId());

		reajuste.setUsuario(SecurityUtils.getUserAise());
		reajuste.setData(LocalDateTime.now());
		reajuste.setStatus(StatusReajusteValor.EFETIVADO);
		reajuste = save(reajuste, null);
		
		this.aplicarAlteracoesValor(reajuste, Boolean.FALSE);

		return reajuste;
	}

	/**
	 * Records who reversed the adjustment and when, saves status ESTORNADO, then asks the
	 * repository to reverse the same table updates.
	 */
	public ReajusteValor estornar(final Long id) {

		ReajusteValor reajuste = this.findOne(id);

		reajuste.setUsuarioEstorno(SecurityUtils.getUserAise());
		reajuste.setDataEstorno(LocalDateTime.now());
		reajuste.setStatus(StatusReajusteValor.ESTORNADO);
		reajuste = save(reajuste, null);

		this.aplicarAlteracoesValor(reajuste, Boolean.TRUE);
		
		return reajuste;
	}
}
