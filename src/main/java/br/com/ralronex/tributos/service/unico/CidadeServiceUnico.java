/*
 * Finds a cidade locally by id, or by description and UF. When nothing matches, it creates the
 * cidade in the único service through CidadeClientUnico and reads back the local row carrying the
 * returned único id. Creation needs a local UnidadeFederacao for the UF, whose idunico is sent as
 * the city's UF.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.dto.CidadeDTO;
import br.com.ralronex.tributos.repository.CidadeRepository;
import br.com.ralronex.tributos.service.CidadeService;
import br.com.ralronex.tributos.service.UnidadeFederacaoService;
import br.com.ralronex.tributos.util.ConvertToUpperCase;
import br.com.ralronex.unico.client.dto.UfDTO;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class CidadeServiceUnico extends CrudService<Cidade, Long> implements CidadeService {

	private CidadeClientUnico cidadeClientUnico;
	private CidadeRepository cidadeRepository;
	private UnidadeFederacaoService unidadeFederacaoService;

	public CidadeServiceUnico(final CidadeClientUnico cidadeClientUnico, final CidadeRepository cidadeRepository,
			final UnidadeFederacaoService unidadeFederacaoService) {
		this.cidadeClientUnico = cidadeClientUnico;
		this.cidadeRepository = cidadeRepository;
		this.unidadeFederacaoService = unidadeFederacaoService;
	}

	@Override
	public Optional<Cidade> buscaOuCriaCidade(final CidadeDTO cidadeDTO) {
		if (StringUtils.isBlank(cidadeDTO.getDescricao())) {
			return Optional.empty();
		}

		// Runs before any lookup, so the description used both to search and to create is the one
		// this conversion leaves in the DTO.
		ConvertToUpperCase.convert(cidadeDTO);

		if (Objects.nonNull(cidadeDTO.getId())) {
			// A given id is looked up by primary key only, and nothing is created when it is
			// absent.
			return this.cidadeRepository.findById(cidadeDTO.getId());
		}

		List<Cidade> cidades = this.cidadeRepository.findByDescricaoIgnoreCaseAndUnidadeFederacaoIgnoreCase(cidadeDTO.getDescricao(), cidadeDTO.getUf());

		// caso a cidade exista no tributos, prioriza a ativa
		if (!cidades.isEmpty()) {
			return cidades.stream().max(Comparator.comparing(Cidade::getAtiva));
		}

		// With no matching UF the method returns empty and makes no remote call. With several
		// matches, the first one's idunico is used.
		List<UnidadeFederacao> uf = this.unidadeFederacaoService.findByUnidadeFederacaoIgnoreCase(cidadeDTO.getUf());

		if (!uf.isEmpty()) {
			var novaCidadeUnico = new br.com.ralronex.unico.client.dto.CidadeDTO();
			var ufDTO = new UfDTO();

			ufDTO.setId(uf.get(0).getIdunico());

			novaCidadeUnico.setUf(ufDTO);
			novaCidadeUnico.setDescricao(cidadeDTO.getDescricao());

			var novaCidadeCriada = cidadeClientUnico.saveCidade(novaCidadeUnico);

			// The result is the local row whose idunico equals the returned id, or empty if no
			// such row exists.
			return this.cidadeRepository.findByIdUnico(novaCidadeCriada.getId());
		}

		return Optional.empty();
	}

}
