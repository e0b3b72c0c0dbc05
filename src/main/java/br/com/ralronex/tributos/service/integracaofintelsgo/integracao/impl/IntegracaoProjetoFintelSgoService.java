/*
 * Builds the SQL that selects projects for the Fintel SGO integration and turns each result row
 * into a project DTO with its items, debts and documents. getSql and getCountSql both load a
 * per-database SQL resource and splice into its :filtro placeholder a WHERE condition built from
 * the filter's date range and registration pair; the count variant wraps that same query in a
 * COUNT(*). getMapper returns a row mapper that fills the project's scalar fields from columns and
 * then its three child lists. It reads those lists as Postgres arrays of composite values or, for
 * Oracle, as JSON text. Each child mapper drops duplicates by a composite key, keeping the first
 * one seen, and returns the list sorted by the DTO's getId.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ProjetoDebitoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ProjetoDocumentoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ProjetoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.ProjetoItemFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.JsonArrayUtils;
import br.com.ralronex.tributos.util.ParseUtils;
import br.com.ralronex.tributos.util.tuple.TupleUtils;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.postgresql.util.PGobject;
import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

/**
 * Implements the integration contract for projects and holds no instance fields, only the two
 * static resource paths, so calls share no mutable state.
 */
public class IntegracaoProjetoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<ProjetoFintelSgoIntegracaoDTO> {
	
	/**
	 * Classpath resource holding the project query used for every database type other than Oracle;
	 * its text needs the :filtro placeholder for any filter to take effect.
	 */
	private static final String SQLPATH_POSTGRES = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-projeto-fintel-sgo_postgres.sql";
	/**
	 * Classpath resource with the Oracle variant of the query, which must deliver itens, debitos
	 * and documentos as JSON text because the Oracle mappers read those columns with getString.
	 */
	private static final String SQLPATH_ORACLE = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-projeto-fintel-sgo_oracle.sql";

	/**
	 * Chooses the query text by database type: only ORACLE picks the Oracle file, and any other
	 * value, null included, falls back to Postgres because ORACLE.equals(null) is false. The
	 * resource is read again on each call.
	 */
	private String sourceSqlFile(DatabaseType databaseType) {
		String path = DatabaseType.ORACLE.equals(databaseType) ?
				SQLPATH_ORACLE : SQLPATH_POSTGRES;
		return FileUtils.readResourceAsString(path);
	}

	@Override
	public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
		String sql = this.sourceSqlFile(databaseType);
		// Only the two dates and the tipoCadastro/cadastroGeral pair of the filter shape the
		// query.
		String sqlFiltro = this.getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
		// String.replace swaps every literal occurrence of :filtro, so an empty filter simply
		// removes the placeholder and the count covers all rows of the query.
		String sqlFinal = sql.replace(":filtro", sqlFiltro);
		// The filtered query becomes a derived table named count_query, so the count matches the
		// rows getSql returns for the same filter and database.
		return String.format(" SELECT COUNT(*) FROM ( %s ) count_query ", sqlFinal);
	}
	
	@Override
	public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
		String sql = this.sourceSqlFile(databaseType);
		String sqlFiltro = this.getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
		// Same text as the inner query of getCountSql, so paging counts and fetched rows stay in
		// step.
		return sql.replace(":filtro", sqlFiltro);
	}

	@Override
	public RowMapper<ProjetoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
		// The database check runs once when the mapper is built, not per row, so every row handled
		// by one mapper is read the same way.
		boolean oracle = DatabaseType.ORACLE.equals(databaseType);
		return (rs, rowNum) -> {
			// Scalar columns are read first; the child lists come from the same row, so one row
			// carries a whole project with its items, debts and documents.
			ProjetoFintelSgoIntegracaoDTO projeto = mapperProjeto(rs);
			if (oracle) {
				// Oracle rows carry each child list as JSON text in a column of the same name,
				// parsed by the Oracle-specific mappers.
				projeto.setItens(mapperItemOracle(rs));
				projeto.setDebitos(mapperDebitoOracle(rs));
				projeto.setDocumentos(mapperDocumentoOracle(rs));
			} else {
				// Postgres rows carry each child list as an SQL array of composite values, read
				// through JDBC Array and PGobject.
				projeto.setItens(mapperItem(rs));
				projeto.setDebitos(mapperDebito(rs));
				projeto.setDocumentos(mapperDocumento(rs));
			}
			return projeto;
		};
	}

	/**
	 * Each column is read as text and mapped only when non-null, so a NULL column leaves the DTO
	 * field at its default instead of reaching the parsers. Numeric columns go through
	 * ParseUtils.parseLong and data through DateUtils.stringToLocalDate; the rest are copied as
	 * strings.
	 */
	private ProjetoFintelSgoIntegracaoDTO mapperProjeto(ResultSet rs) throws SQLException {
		ProjetoFintelSgoIntegracaoDTO pessoa = new ProjetoFintelSgoIntegracaoDTO();
		
		Optional.ofNullable(rs.getString("entidade"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setEntidade);
		
		Optional.ofNullable(rs.getString("exercicioProjeto"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setExercicioProjeto);
		
		Optional.ofNullable(rs.getString("projeto"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setProjeto);
		
		Optional.ofNullable(rs.getString("tipoCadastro"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setTipoCadastro);
		
		Optional.ofNullable(rs.getString("cadastroGeral"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setCadastroGeral);
		
		Optional.ofNullable(rs.getString("tipoProjeto"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setTipoProjeto);
		
		Optional.ofNullable(rs.getString("data"))
		    	.map(DateUtils::stringToLocalDate)
		    	.ifPresent(pessoa::setData);
		
		Optional.ofNullable(rs.getString("situacao"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setSituacao);
		
		// aprovado is kept as the raw string rather than converted to a boolean.
		Optional.ofNullable(rs.getString("aprovado"))
		    	.ifPresent(pessoa::setAprovado);
		
		Optional.ofNullable(rs.getString("exercicioProtocolo"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setExercicioProtocolo);
		
		Optional.ofNullable(rs.getString("idProcesso"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setIdProcesso);
		
		Optional.ofNullable(rs.getString("projetoSubstituido"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setProjetoSubstituido);
		
		Optional.ofNullable(rs.getString("exercicioProjetoSubstituido"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setExercicioProjetoSubstituido);
		
		Optional.ofNullable(rs.getString("idProcessoIsencao"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setIdProcessoIsencao);
		
		Optional.ofNullable(rs.getString("exercicioProtocoloIsencao"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setExercicioProtocoloIsencao);
		
		Optional.ofNullable(rs.getString("isencao"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setIsencao);
		
		// tipoPessoaConstrutor and the builder's name, document and address columns stay as raw
		// strings; of the address only cep is parsed as a number.
		Optional.ofNullable(rs.getString("tipoPessoaConstrutor"))
		    	.ifPresent(pessoa::setTipoPessoaConstrutor);

		Optional.ofNullable(rs.getString("construtor"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setConstrutor);
		
		Optional.ofNullable(rs.getString("nomeConstrutor"))
		    	.ifPresent(pessoa::setNomeConstrutor);
		
		Optional.ofNullable(rs.getString("cnpjCpf"))
		    	.ifPresent(pessoa::setCnpjCpf);

		Optional.ofNullable(rs.getString("sigla"))
		    	.ifPresent(pessoa::setSigla);
		
		Optional.ofNullable(rs.getString("descrLogradouro"))
		    	.ifPresent(pessoa::setDescrLogradouro);
		
		Optional.ofNullable(rs.getString("numero"))
		    	.ifPresent(pessoa::setNumero);
		
		Optional.ofNullable(rs.getString("complemento"))
		    	.ifPresent(pessoa::setComplemento);
		
		Optional.ofNullable(rs.getString("bairroDescr"))
		    	.ifPresent(pessoa::setBairroDescr);

		Optional.ofNullable(rs.getString("cep"))
	            .map(ParseUtils::parseLong)
	            .ifPresent(pessoa::setCep);
		
		Optional.ofNullable(rs.getString("cidade"))
		    	.ifPresent(pessoa::setCidade);
		
		Optional.ofNullable(rs.getString("unidadeFederacao"))
		    	.ifPresent(pessoa::setUnidadeFederacao);

		Optional.ofNullable(rs.getString("telefoneResidencial"))
		    	.ifPresent(pessoa::setTelefoneResidencial);
		
		
		return pessoa;
	}
	
	/**
	 * Reads the itens column as a JDBC Array; a NULL column yields Collections.emptyList, which is
	 * immutable, so callers can iterate without null checks but cannot add to that result.
	 */
	private List<ProjetoItemFintelSgoIntegracaoDTO> mapperItem(ResultSet rs) throws SQLException {
		HashMap<String, ProjetoItemFintelSgoIntegracaoDTO> itemMapeado = new HashMap<>();
		
		Array itemArray = rs.getArray("itens");
		
		if(Objects.isNull(itemArray)) {
			return Collections.emptyList();
		}
		
        // getArray returns the Postgres elements as Object[]; each composite element is expected
        // as a PGobject whose value is the tuple text.
        Object[] itens = (Object[]) itemArray.getArray();
        
        for (Object element : itens) {
            // Elements that are not PGobject, and those whose value is null, are skipped without
            // error.
            if (!(element instanceof PGobject pgObj)) continue;
            String tuple = pgObj.getValue();
            if (tuple == null) continue;
            // Fields are read by position 0 to 11, so each tuple must parse into at least twelve
            // entries or List.get throws IndexOutOfBoundsException; the positions must match the
            // column order the query emits.
            List<String> item = TupleUtils.parse(tuple);
            // The first four fields (entidade, exercicioProjeto, projeto, tipoCadastro) and
            // projetoItem form the key. Elements that share them collapse into one item and the
            // first one seen wins, because the other fields play no part in the key.
            String id = String.format("%s-%s-%s-%s-%s", item.get(0), item.get(1), item.get(2), item.get(3), item.get(7));
            if (itemMapeado.containsKey(id)) continue;
            
            ProjetoItemFintelSgoIntegracaoDTO objectItem = new ProjetoItemFintelSgoIntegracaoDTO();
            
            Optional.ofNullable(item.get(0))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setEntidade);
            
            Optional.ofNullable(item.get(1))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setExercicioProjeto);

            Optional.ofNullable(item.get(2))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setProjeto);
            
            Optional.ofNullable(item.get(3))
            		.map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setTipoCadastro);
            
            Optional.ofNullable(item.get(4))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setCadastroGeral);
            
            Optional.ofNullable(item.get(5))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setTipoProjeto);
            
            Optional.ofNullable(item.get(6))
		            .map(DateUtils::stringToLocalDate)
		            .ifPresent(objectItem::setData);
            
            Optional.ofNullable(item.get(7))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setProjetoItem);
            
            Optional.ofNullable(item.get(8))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setItemConstrucaoCivil);
            
            Optional.ofNullable(item.get(9))
            		.map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setUtilizacao);
            
            Optional.ofNullable(item.get(10))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectItem::setTipoConstrucao);
            
            // area is the one item field read as BigDecimal rather than Long.
            Optional.ofNullable(item.get(11))
		            .map(ParseUtils::parseBigDecimal)
		            .ifPresent(objectItem::setArea);
            
            itemMapeado.put(id, objectItem);
        }
        
        // HashMap iteration order is unspecified, so the values are sorted by getId to give a
        // repeatable order; with two or more items a null getId would make Comparator.comparing
        // throw NullPointerException.
        List<ProjetoItemFintelSgoIntegracaoDTO> list = new ArrayList<>(itemMapeado.values());
        list.sort(Comparator.comparing(ProjetoItemFintelSgoIntegracaoDTO::getId));
		return list;
	}

	/**
	 * Oracle counterpart of mapperItem: reads itens as a JSON array of objects keyed by lowercase
	 * column names and sets each field only when JsonArrayUtils.value returns non-null.
	 */
	private List<ProjetoItemFintelSgoIntegracaoDTO> mapperItemOracle(ResultSet rs) throws SQLException {
		HashMap<String, ProjetoItemFintelSgoIntegracaoDTO> itemMapeado = new HashMap<>();
		// Uses the same five-part key and first-wins rule as the Postgres item mapper, so both
		// databases yield the same items.
		for (Map<String, Object> item : JsonArrayUtils.parseJsonArray(rs.getString("itens"))) {
			// The JSON names here are all lowercase (exercicioprojeto, tipocadastro, projetoitem),
			// so the Oracle query must emit exactly these spellings.
			String id = String.format("%s-%s-%s-%s-%s",
					JsonArrayUtils.value(item, "entidade"),
					JsonArrayUtils.value(item, "exercicioprojeto"),
					JsonArrayUtils.value(item, "projeto"),
					JsonArrayUtils.value(item, "tipocadastro"),
					JsonArrayUtils.value(item, "projetoitem"));
			if (itemMapeado.containsKey(id)) continue;
			ProjetoItemFintelSgoIntegracaoDTO objectItem = new ProjetoItemFintelSgoIntegracaoDTO();
			Optional.ofNullable(JsonArrayUtils.value(item, "entidade")).map(ParseUtils::parseLong).ifPresent(objectItem::setEntidade);
			Optional.ofNullable(JsonArrayUtils.value(item, "exercicioprojeto")).map(ParseUtils::parseLong).ifPresent(objectItem::setExercicioProjeto);
			Optional.ofNullable(JsonArrayUtils.value(item, "projeto")).map(ParseUtils::parseLong).ifPresent(objectItem::setProjeto);
			Optional.ofNullable(JsonArrayUtils.value(item, "tipocadastro")).map(ParseUtils::parseLong).ifPresent(objectItem::setTipoCadastro);
			Optional.ofNullable(JsonArrayUtils.value(item, "cadastrogeral")).map(ParseUtils::parseLong).ifPresent(objectItem::setCadastroGeral);
			Optional.ofNullable(JsonArrayUtils.value(item, "tipoprojeto")).map(ParseUtils::parseLong).ifPresent(objectItem::setTipoProjeto);
			Optional.ofNullable(JsonArrayUtils.value(item, "data")).map(DateUtils::stringToLocalDate).ifPresent(objectItem::setData);
			Optional.ofNullable(JsonArrayUtils.value(item, "projetoitem")).map(ParseUtils::parseLong).ifPresent(objectItem::setProjetoItem);
			Optional.ofNullable(JsonArrayUtils.value(item, "itemconstrucaocivil")).map(ParseUtils::parseLong).ifPresent(objectItem::setItemConstrucaoCivil);
			Optional.ofNullable(JsonArrayUtils.value(item, "utilizacao")).map(ParseUtils::parseLong).ifPresent(objectItem::setUtilizacao);
			Optional.ofNullable(JsonArrayUtils.value(item, "tipoconstrucao")).map(ParseUtils::parseLong).ifPresent(objectItem::setTipoConstrucao);
			Optional.ofNullable(JsonArrayUtils.value(item, "area")).map(ParseUtils::parseBigDecimal).ifPresent(objectItem::setArea);
			itemMapeado.put(id, objectItem);
		}
		// Sorted by getId for the same repeatable order as the Postgres path.
		List<ProjetoItemFintelSgoIntegracaoDTO> list = new ArrayList<>(itemMapeado.values());
		list.sort(Comparator.comparing(ProjetoItemFintelSgoIntegracaoDTO::getId));
		return list;
	}

	/**
	 * Reads debitos the same way mapperItem reads itens: NULL gives an empty immutable list,
	 * non-PGobject or null-valued elements are skipped, and each tuple is split by position.
	 */
	private List<ProjetoDebitoFintelSgoIntegracaoDTO> mapperDebito(ResultSet rs) throws SQLException {
		HashMap<String, ProjetoDebitoFintelSgoIntegracaoDTO> debitoMapeado = new HashMap<>();
		
		Array debitoArray = rs.getArray("debitos");
		
		if(Objects.isNull(debitoArray)) {
			return Collections.emptyList();
		}
		
        Object[] debitos = (Object[]) debitoArray.getArray();
        
        for (Object element : debitos) {
            if (!(element instanceof PGobject pgObj)) continue;
            String tuple = pgObj.getValue();
            if (tuple == null) continue;
            // Positions 0 to 14 are read, so each debt tuple needs at least fifteen entries.
            List<String> debito = TupleUtils.parse(tuple);
            // A debt is keyed by positions 0 to 6, the fields set as entidade through parcela; due
            // date, valor and the status fields are outside the key, so elements that differ only
            // there keep the first one seen. Example: 1, 7, 15, 4, 900, 0, 2 gives the key
            // 1-7-15-4-900-0-2.
            String id = String.format("%s-%s-%s-%s-%s-%s-%s", 
            						  debito.get(0), debito.get(1), debito.get(2),
            						  debito.get(3), debito.get(4), debito.get(5),
            						  debito.get(6));
            if (debitoMapeado.containsKey(id)) continue;
            
            ProjetoDebitoFintelSgoIntegracaoDTO objectDebito = new ProjetoDebitoFintelSgoIntegracaoDTO();
            
            Optional.ofNullable(debito.get(0))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setEntidade);
            
            Optional.ofNullable(debito.get(1))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setExercicioProjeto);
            
            Optional.ofNullable(debito.get(2))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setProjeto);

            Optional.ofNullable(debito.get(3))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setExercicio);
            
            Optional.ofNullable(debito.get(4))
            		.map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setGuiaRecolhimento);
            
            Optional.ofNullable(debito.get(5))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setSubDivida);
            
            Optional.ofNullable(debito.get(6))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setParcela);
            
            // Position 7 is the due date and position 8 the valor, parsed with parseBigDecimal.
            Optional.ofNullable(debito.get(7))
		            .map(DateUtils::stringToLocalDate)
		            .ifPresent(objectDebito::setDataVencimento);
            
            Optional.ofNullable(debito.get(8))
		            .map(ParseUtils::parseBigDecimal)
		            .ifPresent(objectDebito::setValor);
            
            // sigla, parcelado, reparcelado and tipo are stored as raw strings; the two flags are
            // not converted to booleans.
            Optional.ofNullable(debito.get(9))
		            .ifPresent(objectDebito::setSigla);
            
            Optional.ofNullable(debito.get(10))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setSituacaoDebito);
            
            Optional.ofNullable(debito.get(11))
		            .ifPresent(objectDebito::setParcelado);
            
            Optional.ofNullable(debito.get(12))
		            .ifPresent(objectDebito::setReparcelado);

            Optional.ofNullable(debito.get(13))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDebito::setMesReferencia);
            
            Optional.ofNullable(debito.get(14))
		            .ifPresent(objectDebito::setTipo);
            
            debitoMapeado.put(id, objectDebito);
        }
        
        // Sorting by getId replaces the unspecified HashMap order with a repeatable one.
        List<ProjetoDebitoFintelSgoIntegracaoDTO> list = new ArrayList<>(debitoMapeado.values());
        list.sort(Comparator.comparing(ProjetoDebitoFintelSgoIntegracaoDTO::getId));
		return list;
	}

	/**
	 * Oracle counterpart of mapperDebito, keyed on the same seven values read from lowercase JSON
	 * names such as guiarecolhimento and subdivida.
	 */
	private List<ProjetoDebitoFintelSgoIntegracaoDTO> mapperDebitoOracle(ResultSet rs) throws SQLException {
		HashMap<String, ProjetoDebitoFintelSgoIntegracaoDTO> debitoMapeado = new HashMap<>();
		for (Map<String, Object> debito : JsonArrayUtils.parseJsonArray(rs.getString("debitos"))) {
			String id = String.format("%s-%s-%s-%s-%s-%s-%s",
					JsonArrayUtils.value(debito, "entidade"),
					JsonArrayUtils.value(debito, "exercicioprojeto"),
					JsonArrayUtils.value(debito, "projeto"),
					JsonArrayUtils.value(debito, "exercicio"),
					JsonArrayUtils.value(debito, "guiarecolhimento"),
					JsonArrayUtils.value(debito, "subdivida"),
					JsonArrayUtils.value(debito, "parcela"));
			if (debitoMapeado.containsKey(id)) continue;
			ProjetoDebitoFintelSgoIntegracaoDTO objectDebito = new ProjetoDebitoFintelSgoIntegracaoDTO();
			Optional.ofNullable(JsonArrayUtils.value(debito, "entidade")).map(ParseUtils::parseLong).ifPresent(objectDebito::setEntidade);
			Optional.ofNullable(JsonArrayUtils.value(debito, "exercicioprojeto")).map(ParseUtils::parseLong).ifPresent(objectDebito::setExercicioProjeto);
			Optional.ofNullable(JsonArrayUtils.value(debito, "projeto")).map(ParseUtils::parseLong).ifPresent(objectDebito::setProjeto);
			Optional.ofNullable(JsonArrayUtils.value(debito, "exercicio")).map(ParseUtils::parseLong).ifPresent(objectDebito::setExercicio);
			Optional.ofNullable(JsonArrayUtils.value(debito, "guiarecolhimento")).map(ParseUtils::parseLong).ifPresent(objectDebito::setGuiaRecolhimento);
			Optional.ofNullable(JsonArrayUtils.value(debito, "subdivida")).map(ParseUtils::parseLong).ifPresent(objectDebito::setSubDivida);
			Optional.ofNullable(JsonArrayUtils.value(debito, "parcela")).map(ParseUtils::parseLong).ifPresent(objectDebito::setParcela);
			Optional.ofNullable(JsonArrayUtils.value(debito, "datavencimento")).map(DateUtils::stringToLocalDate).ifPresent(objectDebito::setDataVencimento);
			Optional.ofNullable(JsonArrayUtils.value(debito, "valor")).map(ParseUtils::parseBigDecimal).ifPresent(objectDebito::setValor);
			Optional.ofNullable(JsonArrayUtils.value(debito, "sigla")).ifPresent(objectDebito::setSigla);
			Optional.ofNullable(JsonArrayUtils.value(debito, "situacaodebito")).map(ParseUtils::parseLong).ifPresent(objectDebito::setSituacaoDebito);
			Optional.ofNullable(JsonArrayUtils.value(debito, "parcelado")).ifPresent(objectDebito::setParcelado);
			Optional.ofNullable(JsonArrayUtils.value(debito, "reparcelado")).ifPresent(objectDebito::setReparcelado);
			Optional.ofNullable(JsonArrayUtils.value(debito, "mesreferencia")).map(ParseUtils::parseLong).ifPresent(objectDebito::setMesReferencia);
			Optional.ofNullable(JsonArrayUtils.value(debito, "tipo")).ifPresent(objectDebito::setTipo);
			debitoMapeado.put(id, objectDebito);
		}
		List<ProjetoDebitoFintelSgoIntegracaoDTO> list = new ArrayList<>(debitoMapeado.values());
		list.sort(Comparator.comparing(ProjetoDebitoFintelSgoIntegracaoDTO::getId));
		return list;
	}

	/**
	 * Reads documentos like the other Postgres mappers, with the same NULL and skipping rules, and
	 * expects at least eight tuple entries, positions 0 to 7.
	 */
	private List<ProjetoDocumentoFintelSgoIntegracaoDTO> mapperDocumento(ResultSet rs) throws SQLException {
		HashMap<String, ProjetoDocumentoFintelSgoIntegracaoDTO> documentoMapeado = new HashMap<>();
		
		Array documentoArray = rs.getArray("documentos");
		
		if(Objects.isNull(documentoArray)) {
			return Collections.emptyList();
		}
		
        Object[] documentos = (Object[]) documentoArray.getArray();
        
        for (Object element : documentos) {
            if (!(element instanceof PGobject pgObj)) continue;
            String tuple = pgObj.getValue();
            if (tuple == null) continue;
            List<String> documento = TupleUtils.parse(tuple);
            // The key covers positions 0 to 5 only, ending at exercicioProjeto; projeto at 6 and
            // cancelado at 7 are outside it, so documents equal in the first six fields collapse
            // into the first one seen even when those two differ. The emission date enters the key
            // as raw text, before parsing.
            String id = String.format("%s-%s-%s-%s-%s-%s", 
            						  documento.get(0), documento.get(1), documento.get(2),
            						  documento.get(3), documento.get(4), documento.get(5));
            if (documentoMapeado.containsKey(id)) continue;
            
            ProjetoDocumentoFintelSgoIntegracaoDTO objectDocumento = new ProjetoDocumentoFintelSgoIntegracaoDTO();
            
            Optional.ofNullable(documento.get(0))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDocumento::setEntidade);
            
            Optional.ofNullable(documento.get(1))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDocumento::setTipoDocumento);
            
            Optional.ofNullable(documento.get(2))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDocumento::setDocumento);

            Optional.ofNullable(documento.get(3))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDocumento::setExercicioDocumento);
            
            Optional.ofNullable(documento.get(4))
		            .map(DateUtils::stringToLocalDate)
		            .ifPresent(objectDocumento::setDataEmissaoDoc);
            
            Optional.ofNullable(documento.get(5))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDocumento::setExercicioProjeto);
            
            Optional.ofNullable(documento.get(6))
		            .map(ParseUtils::parseLong)
		            .ifPresent(objectDocumento::setProjeto);
            
            // cancelado is kept as the raw string.
            Optional.ofNullable(documento.get(7))
		            .ifPresent(objectDocumento::setCancelado);
            
            documentoMapeado.put(id, objectDocumento);
        }
        
        // Sorting by getId gives a repeatable order for the documents.
        List<ProjetoDocumentoFintelSgoIntegracaoDTO> list = new ArrayList<>(documentoMapeado.values());
        list.sort(Comparator.comparing(ProjetoDocumentoFintelSgoIntegracaoDTO::getId));
		return list;
	}

	/**
	 * Oracle counterpart of mapperDocumento with the same six-part key; two of its JSON names,
	 * exercicio_documento and dataemissao_doc, contain underscores unlike the other keys, and the
	 * Oracle query must emit them with those spellings.
	 */
	private List<ProjetoDocumentoFintelSgoIntegracaoDTO> mapperDocumentoOracle(ResultSet rs) throws SQLException {
		HashMap<String, ProjetoDocumentoFintelSgoIntegracaoDTO> documentoMapeado = new HashMap<>();
		for (Map<String, Object> documento : JsonArrayUtils.parseJsonArray(rs.getString("documentos"))) {
			String id = String.format("%s-%s-%s-%s-%s-%s",
					JsonArrayUtils.value(documento, "entidade"),
					JsonArrayUtils.value(documento, "tipodocumento"),
					JsonArrayUtils.value(documento, "documento"),
					JsonArrayUtils.value(documento, "exercicio_documento"),
					JsonArrayUtils.value(documento, "dataemissao_doc"),
					JsonArrayUtils.value(documento, "exercicioprojeto"));
			if (documentoMapeado.containsKey(id)) continue;
			ProjetoDocumentoFintelSgoIntegracaoDTO objectDocumento = new ProjetoDocumentoFintelSgoIntegracaoDTO();
			Optional.ofNullable(JsonArrayUtils.value(documento, "entidade")).map(ParseUtils::parseLong).ifPresent(objectDocumento::setEntidade);
			Optional.ofNullable(JsonArrayUtils.value(documento, "tipodocumento")).map(ParseUtils::parseLong).ifPresent(objectDocumento::setTipoDocumento);
			Optional.ofNullable(JsonArrayUtils.value(documento, "documento")).map(ParseUtils::parseLong).ifPresent(objectDocumento::setDocumento);
			Optional.ofNullable(JsonArrayUtils.value(documento, "exercicio_documento")).map(ParseUtils::parseLong).ifPresent(objectDocumento::setExercicioDocumento);
			Optional.ofNullable(JsonArrayUtils.value(documento, "dataemissao_doc")).map(DateUtils::stringToLocalDate).ifPresent(objectDocumento::setDataEmissaoDoc);
			Optional.ofNullable(JsonArrayUtils.value(documento, "exercicioprojeto")).map(ParseUtils::parseLong).ifPresent(objectDocumento::setExercicioProjeto);
			Optional.ofNullable(JsonArrayUtils.value(documento, "projeto")).map(ParseUtils::parseLong).ifPresent(objectDocumento::setProjeto);
			Optional.ofNullable(JsonArrayUtils.value(documento, "cancelado")).ifPresent(objectDocumento::setCancelado);
			documentoMapeado.put(id, objectDocumento);
		}
		List<ProjetoDocumentoFintelSgoIntegracaoDTO> list = new ArrayList<>(documentoMapeado.values());
		list.sort(Comparator.comparing(ProjetoDocumentoFintelSgoIntegracaoDTO::getId));
		return list;
	}

	/**
	 * Builds the text that replaces :filtro, starting empty so that with no usable criteria the
	 * query runs unfiltered. Each criterion applies only when both of its values are present; a
	 * lone start date, or a tipoCadastro without cadastroGeral, is ignored rather than rejected.
	 */
	private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
		String filtro = "";
		
		if(Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
			// A project matches when its own data is in range or when a document with cancelado
			// 'N' was issued in range; the condition names the aliases p and doc, which the SQL
			// file has to define. BETWEEN includes both ends.
			filtro = "where ((p.data between ':dataInicial' and ':dataFinal') OR (doc.cancelado = 'N' and doc.dataemissao between ':dataInicial' and ':dataFinal'))";
			// Dates are formatted by DateUtils.localDateToString and land inside the quotes;
			// replace substitutes both occurrences of each placeholder.
			filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
			filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
		}
		
		if(Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
			// The joining keyword depends on what is already built: without a date filter the pair
			// opens the WHERE clause, otherwise it is added with AND. Example: no dates,
			// tipoCadastro 2 and cadastroGeral 15 give ' where  (p.tipocadastro = 2 and
			// p.cadastrogeral = 15)'.
			String condictional = filtro.trim().isEmpty() ?
					" where " : " and ";
			filtro += condictional + " (p.tipocadastro = :tipoCadastro and p.cadastrogeral = :cadastroGeral)";
			// Both values are Long, so String.valueOf yields only digits and an optional minus
			// sign, inserted unquoted as numeric literals.
			filtro = filtro.replace(":tipoCadastro",  String.valueOf(tipoCadastro));
			filtro = filtro.replace(":cadastroGeral",  String.valueOf(cadastroGeral));
		}
		
		return filtro;
	}

}
