package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catálogo que mapeia, por campo lógico de advanced-search, o caminho/tipo real na entidade usado pelo fallback
 * PostgreSQL.
 */
public final class CadastroSearchFields {

	private static final Logger LOGGER = LoggerFactory.getLogger(CadastroSearchFields.class);
	/**
	 * Keyed by logical field, in insertion order. Each value is a fixed-size list whose order
	 * matters, because mapearUnico falls back to its first element. A repeated put replaces the
	 * earlier entry.
	 */
	private static final Map<String, List<CampoBusca>> MAPEAMENTO = new LinkedHashMap<>();
	private static final Map<String, String> SORT_MAPPING = new LinkedHashMap<>();
	// Path preferencial para filtro EXATO quando o logical-field mapeia para mais de um path.
	// Campos sem entrada usam o primeiro path mapeado.
	private static final Map<String, String> CAMPO_PREFERENCIAL_FILTRO_EXATO = new LinkedHashMap<>();

	/**
	 * Campos comuns a todos os tipos de cadastro, sempre incluídos em {@link #mapearComCamposCadastroGeral}.
	 */
	private static final List<String> CAMPOS_CADASTRO_GERAL = Arrays.asList(
			"cadastroGeral", "cadastroGeralAnterior",
			"cep", "pessoa.nome", "pessoa.nomeFantasia", "pessoa.cnpjCpf", "pessoa.rg",
			"proprietarios.pessoa.nome", "proprietarios.pessoa.nomeFantasia",
			"proprietarios.pessoa.cnpjCpf", "proprietarios.pessoa.rg",
			"enderecoFormatado"
	);

	static {
		// Only these two numeric fields carry a weight. Other numeric, alphanumeric, decimal and
		// enum entries leave pesoRelevancia null.
		put("cadastroGeral", CampoBusca.numerico("cadastroGeral", 100D));
		put("cadastroGeralAnterior", CampoBusca.numerico("cadastroGeralAnterior", 90D));
		put("cep", CampoBusca.numerico("cep"));
		put("numero", CampoBusca.texto("numero"));
		put("complemento", CampoBusca.texto("complemento"));
		put("logradouro.descricao", CampoBusca.texto("logradouro.descricao", 2D));
		put("bairro.descricao", CampoBusca.texto("bairro.descricao", 2D));
		put("pessoa.nome", CampoBusca.texto("pessoa.nome", 3D));
		// Same path as pessoa.nome but with the default weight 1 instead of 3, so mapear keeps
		// both as distinct entries.
		put("pessoa.nome_sort", CampoBusca.texto("pessoa.nome"));
		put("pessoa.nomeFantasia", CampoBusca.texto("pessoa.nomeFantasia"));
		put("pessoa.cnpjCpf", CampoBusca.alfanumerico("pessoa.cnpjCpf"));
		put("pessoa.rg", CampoBusca.alfanumerico("pessoa.rg"));
		put("pessoa.idPessoa", CampoBusca.numerico("pessoa.id"));
		put("proprietarios.pessoa.nome", CampoBusca.texto("proprietarios.pessoa.nome", 3D));
		put("proprietarios.pessoa.nomeFantasia", CampoBusca.texto("proprietarios.pessoa.nomeFantasia"));
		put("proprietarios.pessoa.cnpjCpf", CampoBusca.alfanumerico("proprietarios.pessoa.cnpjCpf"));
		put("proprietarios.pessoa.rg", CampoBusca.alfanumerico("proprietarios.pessoa.rg"));
		put("proprietarios.pessoa.idPessoa", CampoBusca.numerico("proprietarios.pessoa.id"));
		put("contratosSocial.pessoas.pessoa.nome",
				CampoBusca.texto("contratosSocial.pessoas.pessoa.nome", 3D));
		put("contratosSocial.pessoas.pessoa.nomeFantasia",
				CampoBusca.texto("contratosSocial.pessoas.pessoa.nomeFantasia"));
		put("contratosSocial.pessoas.pessoa.cnpjCpf",
				CampoBusca.alfanumerico("contratosSocial.pessoas.pessoa.cnpjCpf"));
		put("contratosSocial.pessoas.pessoa.rg",
				CampoBusca.alfanumerico("contratosSocial.pessoas.pessoa.rg"));
		put("contratosSocial.pessoas.pessoa.idPessoa",
				CampoBusca.numerico("contratosSocial.pessoas.pessoa.id"));
		put("contratosSocial.pessoas.tipoSocioDescricao",
				CampoBusca.texto("contratosSocial.pessoas.tipoSocio.descricao"));
		// enderecoFormatado/enderecoCompleto_sort: tipoLogradouro (peso 1) + logradouro (peso 2) + bairro (peso 2)
		// + complemento (peso 1) + numero (peso 1).
		put("enderecoFormatado", CampoBusca.texto("logradouro.tipoLogradouro.descricao"),
				CampoBusca.texto("logradouro.descricao", 2D),
				CampoBusca.texto("bairro.descricao", 2D),
				CampoBusca.texto("complemento"),
				CampoBusca.texto("numero"));
		// Must keep the same path list as enderecoFormatado. The exact-filter preference below has
		// to name a path present here, or mapearUnico silently returns the first entry
		// (tipoLogradouro).
		put("enderecoCompleto_sort", CampoBusca.texto("logradouro.tipoLogradouro.descricao"),
				CampoBusca.texto("logradouro.descricao", 2D),
				CampoBusca.texto("bairro.descricao", 2D),
				CampoBusca.texto("complemento"),
				CampoBusca.texto("numero"));
		put("inscricaoCadastral", CampoBusca.alfanumerico("inscricaoCadastral"));
		put("inscricaoCadastralAnterior", CampoBusca.alfanumerico("inscricaoCadastralAnterior"));
		put("matricula", CampoBusca.alfanumerico("matricula"));
		put("loteamento.descricao", CampoBusca.texto("loteamento.descricao"));
		put("complementoLote", CampoBusca.texto("complementoLote"));
		put("quadraFiscalizacao", CampoBusca.alfanumerico("quadraFiscalizacao"));
		put("loteFiscalizacao", CampoBusca.alfanumerico("loteFiscalizacao"));
		put("loteLocalizacao_sort", CampoBusca.alfanumerico("loteLocalizacao"));
		put("unidadeLocalizacao_sort", CampoBusca.alfanumerico("unidadeLocalizacao"));
		put("quadriculaLocalizacao.descricaoQuadricula_sort", CampoBusca.texto("quadriculaLocalizacao.descricao"));
		put("distritoLocalizacao.descricao", CampoBusca.texto("distritoLocalizacao.descricao"));
		put("setorLocalizacao.setor", CampoBusca.alfanumerico("setorLocalizacao.setor"));
		put("quadraLocalizacao.quadra", CampoBusca.alfanumerico("quadraLocalizacao.quadra"));
		put("condominio.descricao", CampoBusca.texto("condominio.descricao"));
		put("areaLoteValor", CampoBusca.decimal("areaLote"));
		put("areaTotalConstruidaValor", CampoBusca.decimal("areaTotalConstruida"));
		put("tipoImovelDescricao", CampoBusca.enumDescricao("tipoImovel"));
		put("tipoLoteDescricao", CampoBusca.enumDescricao("tipoLote"));
		put("atividadePrincipal", CampoBusca.texto("atividadePrincipal"));
		put("nomePropriedade", CampoBusca.texto("nomePropriedade"));
		// Formas "x.x" apontando para o mesmo path de "x.descricao".
		put("logradouro.logradouro", CampoBusca.texto("logradouro.descricao", 2D));
		put("bairro.bairro", CampoBusca.texto("bairro.descricao", 2D));
		put("lote", CampoBusca.alfanumerico("lote"));
		put("endereco", CampoBusca.texto("endereco", 2D));
		put("distrito.id", CampoBusca.numerico("distrito.id"));
		put("distrito.descricao", CampoBusca.texto("distrito.descricao"));
		put("distrito.distrito_sort", CampoBusca.alfanumerico("distrito.distrito"));
		put("setor.setor", CampoBusca.alfanumerico("setor.setor"));
		put("setor.apelido", CampoBusca.texto("setor.apelido"));

		// Aliases de ORDENAÇÃO em advanced-search para o campo físico da entidade (ex.: nome_sort → pessoa.nome).
		SORT_MAPPING.put("cadastroGeral_sort", "cadastroGeral");
		SORT_MAPPING.put("enderecoCompleto_sort", "logradouro.descricao");
		SORT_MAPPING.put("nome_sort", "pessoa.nome");
		SORT_MAPPING.put("tipoCadastroCodigo_sort", "tipoCadastro");
		SORT_MAPPING.put("tipoCadastro_sort", "tipoCadastro");
		SORT_MAPPING.put("loteLocalizacao_sort", "loteLocalizacao");
		SORT_MAPPING.put("unidadeLocalizacao_sort", "unidadeLocalizacao");

		// Filtros EXATOS sobre os campos de endereço usam o path do logradouro.
		CAMPO_PREFERENCIAL_FILTRO_EXATO.put("enderecoFormatado", "logradouro.descricao");
		CAMPO_PREFERENCIAL_FILTRO_EXATO.put("enderecoCompleto_sort", "logradouro.descricao");
	}

	private CadastroSearchFields() {
		// utility
	}

	/**
	 * Calling this with no campos stores an empty list, which mapearUnico treats the same as an
	 * unmapped field.
	 */
	private static void put(String indexField, CampoBusca... campos) {
		MAPEAMENTO.put(indexField, Arrays.asList(campos));
	}

	/**
	 * Unknown fields are logged at debug level and skipped, and an empty input gives an empty
	 * list. The set removes duplicates by CampoBusca equality (path, type and weight) and keeps
	 * first-seen order. For example, enderecoFormatado plus logradouro.logradouro yields
	 * logradouro.descricao with weight 2 only once.
	 */
	public static List<CampoBusca> mapear(List<String> camposIndice) {
		Set<CampoBusca> resultado = new LinkedHashSet<>();
		for (String campo : camposIndice) {
			List<CampoBusca> mapeados = MAPEAMENTO.get(campo);
			if (mapeados == null) {
				LOGGER.debug("Campo de busca '{}' sem equivalente persistente no motor PostgreSQL; ignorado no fallback.",
						campo);
				continue;
			}
			resultado.addAll(mapeados);
		}
		return new ArrayList<>(resultado);
	}

	/**
	 * Common fields go first, so their campos lead the result. Any camposIndice entry already in
	 * CAMPOS_CADASTRO_GERAL collapses into the earlier position.
	 */
	public static List<CampoBusca> mapearComCamposCadastroGeral(List<String> camposIndice) {
		Set<String> camposComunsEEspecificos = new LinkedHashSet<>(CAMPOS_CADASTRO_GERAL);
		camposComunsEEspecificos.addAll(camposIndice);
		return mapear(new ArrayList<>(camposComunsEEspecificos));
	}

	/**
	 * Mapeia um único campo de filtro EXATO (vindo da advanced-search) para o path/tipo da entidade. Quando o
	 * logical-field mapeia para mais de um path, escolhe o preferencial declarado em
	 * {@link #CAMPO_PREFERENCIAL_FILTRO_EXATO}; sem preferencial, o primeiro.
	 *
	 * <p>Retorna {@link Optional#empty()} quando o campo não tem equivalente no catálogo PostgreSQL. Nesse caso o
	 * filtro é ignorado e a busca pode retornar resultados mais amplos que o esperado.
	 */
	public static Optional<CampoBusca> mapearUnico(String campoIndice) {
		List<CampoBusca> mapeados = MAPEAMENTO.get(campoIndice);
		// An empty list counts as unmapped, so mapeados.get(0) below is never reached on an empty
		// list.
		if (mapeados == null || mapeados.isEmpty()) {
			LOGGER.info("Campo de advanced-search '{}' sem equivalente persistente no fallback PostgreSQL; "
					+ "filtro ignorado — resultado pode ser mais amplo que o esperado.", campoIndice);
			return Optional.empty();
		}
		// Matching is by exact path string. If the preferred path is not among the mapped entries,
		// the first entry is used.
		String pathPreferencial = CAMPO_PREFERENCIAL_FILTRO_EXATO.get(campoIndice);
		if (pathPreferencial != null) {
			for (CampoBusca campo : mapeados) {
				if (campo.getPath().equals(pathPreferencial)) {
					return Optional.of(campo);
				}
			}
		}
		return Optional.of(mapeados.get(0));
	}

	/**
	 * Mapeamento imutável alias → campo físico para sort em advanced-search (ex.: {@code nome_sort} →
	 * {@code pessoa.nome}).
	 */
	public static Map<String, String> sortMapping() {
		// A read-only view over the static map, not a copy.
		return Collections.unmodifiableMap(SORT_MAPPING);
	}
}
