/*
 * Builds a return file for an automatic-debit confirmation file from the inconsistencies recorded
 * on it. The output is a text block with one header record (A), one detail record (C) per
 * inconsistency and a trailer record (Z), joined by the platform line separator. The Caixa or
 * Febraban variants of the header and trailer are chosen from the bank. Generating the header can
 * persist state: it may advance the agreement's file sequence and store it on the confirmation
 * file.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoAutomaticoArquivoConfirmacao;
import br.com.ralronex.tributos.domain.DebitoAutomaticoInconsistencia;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemA;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemACaixa;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemAFebraban;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemC;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemZ;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemZCaixa;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemZFebraban;
import br.com.ralronex.tributos.repository.ConvenioRepository;
import br.com.ralronex.tributos.repository.DebitoAutomaticoArquivoConfirmacaoRepository;
import br.com.ralronex.tributos.util.FieldUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor
public class DebitoAutomaticoRemessaInconsistenciaService
		extends CrudService<DebitoAutomaticoInconsistencia, Long> {

	/**
	 * Remittance code written into the header.
	 */
	private final static Long RETORNO = 1L;
	private final static Long VERSAO_LAYOUT = 4L;
	private final static String IDENTIFICACAO_SERVICO =
			"DEBITO AUTOMÁTICO";
	/**
	 * Separates records and also terminates the last one.
	 */
	private final static String QUEBRA_LINHA =
			System.lineSeparator();

	private final ParametroGeralService parametroGeralService;
	private final
			DebitoAutomaticoArquivoConfirmacaoRepository
			debitoAutomaticoArquivoConfirmacaoRepository;
	private final ConvenioRepository convenioRepository;

	/**
	 * Loads the confirmation file, rejects a missing file or one without inconsistencies, and
	 * assembles header, details and trailer in that order. The header must be built first because
	 * the trailer reuses its bank code.
	 */
	public String gerarRemessaInconsistencia(Long idArquivo)
			throws EloValidationException {
		var arquivo =
				debitoAutomaticoArquivoConfirmacaoRepository
						.findById(idArquivo)
						.orElseThrow(
								() -> new EloValidationException(
										"Arquivo não encontrado "
												+ idArquivo));

		List<DebitoAutomaticoInconsistencia> inconsistencias =
				arquivo.getInconsistencias();

		if (inconsistencias.isEmpty()) {
			throw new EloValidationException(
					"Nenhuma inconsistência encontrada para o arquivo "
							+ idArquivo);
		}

		// The header's agreement, bank and sequence all come from the first inconsistency, so the
		// whole file is described by that entry.
		ADAItemA header = buildHeader(inconsistencias.getFirst());
		List<ADAItemC> detalhes = buildDetalhes(inconsistencias);
		// The record count covers the details plus the header and trailer. For example, 3
		// inconsistencies give 5. The total value is always zero here.
		ADAItemZ trailer = buildTrailer(
				header.getCodigoBanco(),
				(long) detalhes.size() + 2L,
				BigDecimal.ZERO);

		return String.join(QUEBRA_LINHA,
				FieldUtils.getString(header),
				processarListaDetalhe(detalhes),
				FieldUtils.getString(trailer))
				.concat(QUEBRA_LINHA);
	}

	/**
	 * Fills a Caixa or Febraban header, depending on whether the agreement's bank is Caixa
	 * Econômica. The entity name comes from a general parameter. The convenio lookup and the
	 * sequence step can throw or persist before the header is returned.
	 */
	public ADAItemA
			buildHeader(DebitoAutomaticoInconsistencia debitoAutomaticoInconsistencia) {
		String nomeEntidade =
				parametroGeralService.getParamValueAsString(
						ParametroGeralEnum.NOME_ENTIDADE_DEBITO_AUTOMATICO,
						ModuloEnum.MODULO_TRIBUTARIO.getValue());
		Convenio convenio =
				getConvenio(debitoAutomaticoInconsistencia);
		Long nsa = getNsaArquivo(
				debitoAutomaticoInconsistencia
						.getArquivoConfirmacao(),
				convenio);
		ADAItemA itemA;
		if (convenio.getBanco().isCaixaEconomica()) {
			itemA = new ADAItemACaixa();
		} else {
			itemA = new ADAItemAFebraban();
		}
		itemA.setCodigoRemessa(RETORNO);
		itemA.setCodigoConvenio(
				debitoAutomaticoInconsistencia
						.getArquivoConfirmacao()
						.getCodigoConvenio());
		itemA.setNomeEmpresa(nomeEntidade);
		itemA.setCodigoBanco(
				debitoAutomaticoInconsistencia.getBanco());
		itemA.setNomeBanco(
				debitoAutomaticoInconsistencia
						.getArquivoConfirmacao()
						.getNomeBanco());
		itemA.setDataGeracao(LocalDate.now());
		itemA.setNsa(nsa);
		itemA.setVersaoLayout(VERSAO_LAYOUT);
		itemA.setIdentificacaoServico(IDENTIFICACAO_SERVICO);
		// Only the Febraban header has a reserved field, and it is blanked here.
		if (!convenio.getBanco().isCaixaEconomica()) {
			assert itemA instanceof ADAItemAFebraban;
			((ADAItemAFebraban) itemA).setReservado("");
		}
		return itemA;
	}

	/**
	 * A stored sequence that is non-null and non-zero is reused. Otherwise the agreement counter
	 * advances (null becomes 1, n becomes n+1), is saved, and is recorded on the file. Later calls
	 * for the same file then reuse it. A stored 0 counts as unset.
	 */
	private Long getNsaArquivo(DebitoAutomaticoArquivoConfirmacao debitoAutomaticoArquivoConfirmacao,
                               Convenio convenio) {
		if (!Objects.isNull(debitoAutomaticoArquivoConfirmacao
				.getSequenciaArquivo()) &&
				!debitoAutomaticoArquivoConfirmacao
						.getSequenciaArquivo()
						.equals(0L)) {
			return debitoAutomaticoArquivoConfirmacao
					.getSequenciaArquivo();
		} else {
			convenio
					.setSequenciaArquivoEnvio(
							(Objects.isNull(convenio
									.getSequenciaArquivoEnvio())
									? 0L
									: convenio
											.getSequenciaArquivoEnvio()) +
											1L);
			// The saved instance is the one returned by the repository, and its counter is both
			// stored on the file and returned.
			convenio = convenioRepository.saveAndFlush(convenio);
			gravarSequenciaArquivo(
					debitoAutomaticoArquivoConfirmacao,
					convenio.getSequenciaArquivoEnvio());
			return convenio.getSequenciaArquivoEnvio();
		}
	}

	/**
	 * Stores the sequence on the confirmation file and flushes it immediately, so it is written at
	 * once.
	 */
	public void
			gravarSequenciaArquivo(DebitoAutomaticoArquivoConfirmacao debitoAutomaticoArquivoConfirmacao,
					Long sequenciaArquivo) {
		debitoAutomaticoArquivoConfirmacao
				.setSequenciaArquivo(sequenciaArquivo);

		debitoAutomaticoArquivoConfirmacaoRepository
				.saveAndFlush(debitoAutomaticoArquivoConfirmacao);
	}

	public Convenio
			getConvenio(DebitoAutomaticoInconsistencia debitoAutomaticoInconsistencia) {
		// Finds the agreement by entity 1, the file's agreement code and the inconsistency's bank
		// id. A missing match is turned into a validation exception naming both values.
		Convenio convenio =
				convenioRepository.findByEntidadeAndNumeroConvenioAndBancoId(
						1L,
						debitoAutomaticoInconsistencia
								.getArquivoConfirmacao()
								.getCodigoConvenio(),
						debitoAutomaticoInconsistencia
								.getBanco());
		if (Objects.isNull(convenio)) {
			throw new EloValidationException(
					String.format(
							"Convênio %s não encontrado no banco %d",
							debitoAutomaticoInconsistencia
									.getArquivoConfirmacao()
									.getCodigoConvenio(),
							debitoAutomaticoInconsistencia
									.getBanco()));
		}
		return convenio;
	}

	/**
	 * Picks the Caixa or Febraban trailer by comparing the bank code with
	 * Banco.CODIGO_CAIXA_ECONOMICA. Header and trailer therefore choose their layout from
	 * different sources.
	 */
	public ADAItemZ buildTrailer(Long banco,
			Long totalRegistros,
			BigDecimal valorTotal) {
		ADAItemZ itemZ;
		if (Banco.CODIGO_CAIXA_ECONOMICA
				.equals(banco)) {
			itemZ = new ADAItemZCaixa();
		} else {
			itemZ = new ADAItemZFebraban();
		}
		itemZ.setTotalRegistros(totalRegistros);
		itemZ.setValorTotal(valorTotal);
		if (Banco.CODIGO_CAIXA_ECONOMICA
				.equals(banco)) {
			assert itemZ instanceof ADAItemZCaixa;
			ADAItemZCaixa adaItemZCaixa =
					(ADAItemZCaixa) itemZ;
			adaItemZCaixa.setReservado1("");
			// In the Caixa trailer, the record's sequence number is one less than the total. For
			// example, a total of 5 gives 4.
			adaItemZCaixa.setSequencialRegistro(
					totalRegistros - 1L);
			adaItemZCaixa.setReservado2("");
		} else {
			assert itemZ instanceof ADAItemZFebraban;
			ADAItemZFebraban adaItemEFebraban =
					(ADAItemZFebraban) itemZ;
			adaItemEFebraban.setReservado("");
		}
		return itemZ;
	}

	/**
	 * Maps one inconsistency to a detail record. Both occurrence fields receive the same
	 * inconsistency description, and the inconsistency's nested Inconsistencia must be non-null.
	 */
	public ADAItemC buildDetalhe(DebitoAutomaticoInconsistencia debitoAutomaticoInconsistencia) {
		ADAItemC itemC = new ADAItemC();
		itemC.setIdentificacaoClienteEmpresa(
				debitoAutomaticoInconsistencia
						.getIdentificacaoEmpresa());
		itemC.setAgenciaDebito(
				debitoAutomaticoInconsistencia.getAgencia());
		itemC.setIdentificacaoClienteBanco(
				debitoAutomaticoInconsistencia
						.getIdentificacaoBanco());
		itemC.setOcorrencia1(
				debitoAutomaticoInconsistencia
						.getInconsistencia()
						.getDescricao());
		itemC.setOcorrencia2(
				debitoAutomaticoInconsistencia
						.getInconsistencia()
						.getDescricao());

		itemC.setCodigoMovimento(
				debitoAutomaticoInconsistencia
						.getCodigoMovimentacao());
		itemC.setReservado("");
		return itemC;
	}

	private List<ADAItemC>
			buildDetalhes(List<DebitoAutomaticoInconsistencia> inconsistencias) {
		return inconsistencias.stream()
				.map(this::buildDetalhe)
				.collect(Collectors.toList());
	}

	/**
	 * Turns each detail into its fixed-format line. There is no trailing separator here, because
	 * the join in gerarRemessaInconsistencia adds the separators around this block.
	 */
	private String
			processarListaDetalhe(List<ADAItemC> list) {
		return list.stream()
				.map(FieldUtils::getString)
				.collect(Collectors.joining(QUEBRA_LINHA));
	}

}
