/*
 * Collects every reason a property record cannot be sent to the CIB instead of stopping at the
 * first one, and returns an empty list when the record is eligible. It checks the no-send flag, a
 * principal segment, the street type and its CIB mapping, the street name, the neighbourhood, the
 * CEP and the registration number. When a property type is set, it asks the type resolver and
 * CadastroImobiliarioService for the checks that apply only to predial properties.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.enums.MotivoPendenciaCib;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CadurbElegibilidadeValidator {

	/**
	 * CIB property-type code treated as predial, and the only code that makes both the
	 * construction year and the architectural type mandatory.
	 */
	private static final Long PREDIAL = 2L;

	private final CadastroImobiliarioService cadastroImobiliarioService;
	private final CadurbTipoImovelResolver cadurbTipoImovelResolver;

	public List<MotivoPendenciaCib> validar(CadastroImobiliario cadastroImobiliario) {
		List<MotivoPendenciaCib> motivos = new ArrayList<>();

		// Boolean.TRUE.equals counts a null flag as false, but getCibInfo itself must be non-null.
		if (Boolean.TRUE.equals(cadastroImobiliario.getCibInfo().getNaoEnviarCib())) {
			motivos.add(MotivoPendenciaCib.NAO_ENVIAR_CIB);
		}

		// An empty segment list also adds this reason.
		if (cadastroImobiliario.getSegmentos().stream().noneMatch(CadastroImobiliarioSegmento::getPrincipal)) {
			motivos.add(MotivoPendenciaCib.SEGMENTO_PRINCIPAL_AUSENTE);
		}

		Logradouro logradouro = cadastroImobiliario.getLogradouro();
		// A missing street adds both the type reason and the name reason, and the CIB-mapping
		// reason is checked only once a type exists.
		if (Objects.isNull(logradouro) || Objects.isNull(logradouro.getTipoLogradouro())) {
			motivos.add(MotivoPendenciaCib.TIPO_LOGRADOURO_AUSENTE);
		} else if (Objects.isNull(logradouro.getTipoLogradouro().getTipoLogradouroCib())) {
			motivos.add(MotivoPendenciaCib.TIPO_LOGRADOURO_SEM_MAPEAMENTO_CIB);
		}
		if (Objects.isNull(logradouro) || StringUtils.isBlank(logradouro.getDescricao())) {
			motivos.add(MotivoPendenciaCib.NOME_LOGRADOURO_AUSENTE);
		}

		if (Objects.isNull(cadastroImobiliario.getBairro())) {
			motivos.add(MotivoPendenciaCib.BAIRRO_AUSENTE);
		}
		if (Objects.isNull(cadastroImobiliario.getCep())) {
			motivos.add(MotivoPendenciaCib.CEP_AUSENTE);
		}
		if (StringUtils.isBlank(cadastroImobiliario.getInscricaoCadastral())) {
			motivos.add(MotivoPendenciaCib.INSCRICAO_IMOBILIARIA_AUSENTE);
		}

		if (Objects.isNull(cadastroImobiliario.getTipoImovel())) {
			motivos.add(MotivoPendenciaCib.TIPO_IMOVEL_AUSENTE);
		} else {
			validarAnoConstrutivoETpArquitetonico(cadastroImobiliario, motivos);
		}

		return motivos;
	}

	private void validarAnoConstrutivoETpArquitetonico(CadastroImobiliario cadastroImobiliario,
			List<MotivoPendenciaCib> motivos) {
		Long tipoImovelCib = cadurbTipoImovelResolver.tipoImovelCib(cadastroImobiliario);
		Long anoConstrutivo = cadastroImobiliarioService.getAnoConstrutivoSegmentoPrincipal(cadastroImobiliario);
		Long tpArquitetonico = cadastroImobiliarioService.getTpArquitetonicoSegmentoPrincipal(cadastroImobiliario);

		// For CIB type 2 with both values missing, two reasons are added. Other types add neither,
		// and the resolver is consulted only when tipoImovel is set.
		if (PREDIAL.equals(tipoImovelCib) && Objects.isNull(anoConstrutivo)) {
			motivos.add(MotivoPendenciaCib.ANO_CONSTRUTIVO_OBRIGATORIO);
		}
		if (PREDIAL.equals(tipoImovelCib) && Objects.isNull(tpArquitetonico)) {
			motivos.add(MotivoPendenciaCib.TP_ARQUITETONICO_OBRIGATORIO);
		}
	}
}
