/*
 * Turns one row of a wide joined query into a ProjetoCalculoDTO aggregate. mapRow creates the root
 * and fills six parts by calling mapId, mapProjeto, mapProjetoItem, mapImobiliario, mapTestada and
 * mapTestadaGenerica. Each of these reads its own group of aliased columns from the same current
 * row and returns a new DTO. Every value goes through RowMapperUtils.getvalue with a column label
 * and a ResultSet getter reference, so the getter passed fixes the Java type of each field. The
 * mapper holds no fields of its own and the helpers read by label, so neither their call order nor
 * the column order in the query changes the result.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioTestadaGenericaDTO;
import br.com.ralronex.tributos.calculo.dto.ProjetoCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.ProjetoDTO;
import br.com.ralronex.tributos.calculo.dto.ProjetoItemDTO;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Overrides mapRow without calling the inherited mapRow, so ProjetoCalculoDTO is filled only by
 * the explicit label reads below.
 */
public class ProjetoCalculoDTORowMapper extends RalronexBeanPropertyRowMapper<ProjetoCalculoDTO> {

    public ProjetoCalculoDTORowMapper() {
        // The DTO class is handed to the parent constructor, but mapRow below builds its instance
        // with new.
        super(ProjetoCalculoDTO.class);
    }

    /**
     * Runs once per row with the cursor already placed on it. Nothing here moves the cursor, so
     * every helper sees the same row. Each call returns a new root with six new parts, so no
     * objects are shared between rows.
     */
    @Override
    public ProjetoCalculoDTO mapRow(final ResultSet rs, final int rowNumber) throws SQLException {
        final ProjetoCalculoDTO root = new ProjetoCalculoDTO();

        // The key and the projeto part both read projeto_exercicio and projeto_projeto with
        // getLong, so the two carry the same values for a row.
        root.setId(mapId(rs));
        root.setProjeto(mapProjeto(rs));
        root.setItem(mapProjetoItem(rs));
        root.setCadastro(mapImobiliario(rs));
        root.setTestada(mapTestada(rs));
        root.setTestadaGenerica(mapTestadaGenerica(rs));
        return root;
    }

    /**
     * Builds the composite key from three Long columns. Example: projeto_entidade 3,
     * projeto_exercicio 7 and projeto_projeto 15 give ProjetoPK.from(3, 7, 15). projeto_entidade
     * is read only here and is not copied into ProjetoDTO.
     */
    public ProjetoPK mapId(final ResultSet rs) throws SQLException {
        final Long entidade = RowMapperUtils.getvalue(rs, "projeto_entidade", ResultSet::getLong);
        final Long exercicio = RowMapperUtils.getvalue(rs, "projeto_exercicio", ResultSet::getLong);
        final Long projeto = RowMapperUtils.getvalue(rs, "projeto_projeto", ResultSet::getLong);
        return ProjetoPK.from(entidade, exercicio, projeto);
    }

    /**
     * Puts both the project's own values (projeto_*) and those of the project it replaces
     * (projetosubstituido_* and two *_projetosubstituido columns) into one DTO.
     * projeto_projetosubstituido is read with getString while projetosubstituido_projeto is read
     * with getLong, so the first arrives as text and the second as a number.
     */
    public ProjetoDTO mapProjeto(final ResultSet rs) throws SQLException {
        final ProjetoDTO projeto = new ProjetoDTO();

        projeto.setExercicio(RowMapperUtils.getvalue(rs, "projeto_exercicio", ResultSet::getLong));
        projeto.setProjeto(RowMapperUtils.getvalue(rs, "projeto_projeto", ResultSet::getLong));
        projeto.setProjetoSubstituido(
                RowMapperUtils.getvalue(rs, "projeto_projetosubstituido", ResultSet::getString));
        projeto.setTipoProjeto(RowMapperUtils.getvalue(rs, "projeto_tipoprojeto", ResultSet::getLong));
        projeto.setArea(RowMapperUtils.getvalue(rs, "projeto_area", ResultSet::getDouble));
        // ResultSet getters match column labels without regard to case, so this mixed-case label
        // still finds an alias written projeto_tipoobra.
        projeto.setTipoObra(RowMapperUtils.getvalue(rs, "projeto_tipoObra", ResultSet::getLong));

        projeto.setExercicioSubstituido(
                RowMapperUtils.getvalue(rs, "projetosubstituido_exercicio", ResultSet::getLong));
        projeto.setCodigoProjetoSubstituido(
                RowMapperUtils.getvalue(rs, "projetosubstituido_projeto", ResultSet::getLong));
        projeto.setTipoProjetoSubstituido(
                RowMapperUtils.getvalue(rs, "projetosubstituido_tipoprojeto", ResultSet::getLong));

        projeto.setAreaSubstituida(RowMapperUtils.getvalue(rs, "projetosubstituido_area", ResultSet::getDouble));
        projeto.setTipoObraSubstituida(
                RowMapperUtils.getvalue(rs, "projetosubstituido_tipoobra", ResultSet::getLong));
        // These two labels carry the replaced-project marker as a suffix rather than a prefix, so
        // query aliases must be spelled exactly this way for the values to be found.
        projeto.setValorDividaCalculoSubstituido(
                RowMapperUtils.getvalue(rs, "valordividacalculo_projetosubstituido", ResultSet::getDouble));
        projeto.setDebitosDividasSubstituido(
                RowMapperUtils.getvalue(rs, "debitosdividas_projetosubstituido", ResultSet::getString));

        return projeto;
    }

    /**
     * Maps a single item per row. item_* gives the item's areas and classification codes,
     * utilizacao_calculoporutilizacao is read as text, and itemsubstituido_* gives the three areas
     * of the replaced item. A query that returns several items for one project therefore yields
     * one ProjetoCalculoDTO per item, each repeating the project, cadastro and testada parts.
     */
    public ProjetoItemDTO mapProjetoItem(final ResultSet rs) throws SQLException {

        final ProjetoItemDTO projetoitem = new ProjetoItemDTO();
        projetoitem.setItem(RowMapperUtils.getvalue(rs, "item_id", ResultSet::getLong));
        // Areas are read with getDouble, so they carry binary floating-point rounding; a stored
        // 12.10 comes back as the nearest double, not an exact decimal.
        projetoitem.setAreaTotal(RowMapperUtils.getvalue(rs, "item_areatotal", ResultSet::getDouble));
        projetoitem.setAreaCoberta(RowMapperUtils.getvalue(rs, "item_areacoberta", ResultSet::getDouble));
        projetoitem.setAreaDescoberta(RowMapperUtils.getvalue(rs, "item_areadescoberta", ResultSet::getDouble));
        projetoitem.setTipoEdificacao(RowMapperUtils.getvalue(rs, "item_tipoedificacao", ResultSet::getLong));
        projetoitem.setUtilizacao(RowMapperUtils.getvalue(rs, "item_utilizacao", ResultSet::getLong));
        projetoitem.setCategoriaSisobra(RowMapperUtils.getvalue(rs, "item_categoriasisobra", ResultSet::getLong));
        projetoitem
                .setDestinacaoSisobra(RowMapperUtils.getvalue(rs, "item_destinacaosisobra", ResultSet::getLong));
        projetoitem.setTipoObra(RowMapperUtils.getvalue(rs, "item_tipoobra", ResultSet::getLong));
        projetoitem.setTipoConstrucao(RowMapperUtils.getvalue(rs, "item_tipoconstrucao", ResultSet::getLong));
        projetoitem
                .setItemConstrucaoCivil(RowMapperUtils.getvalue(rs, "item_itemconstrucaocivil", ResultSet::getLong));
        projetoitem.setTipoItemConstrucaoCivil(
                RowMapperUtils.getvalue(rs, "item_tipoitemconstrucaocivil", ResultSet::getLong));
        projetoitem.setCalculoPorUtilizacao(
                RowMapperUtils.getvalue(rs, "utilizacao_calculoporutilizacao", ResultSet::getString));

        // substituido
        projetoitem
                .setAreaTotalSubstituida(RowMapperUtils.getvalue(rs, "itemsubstituido_areatotal", ResultSet::getDouble));
        projetoitem
                .setAreaCobertaSubstituida(RowMapperUtils.getvalue(rs, "itemsubstituido_areacoberta", ResultSet::getDouble));
        projetoitem.setAreaDescobertaSubstituida(
                RowMapperUtils.getvalue(rs, "itemsubstituido_areadescoberta", ResultSet::getDouble));

        return projetoitem;
    }

    /**
     * Collects the cadastro from several column groups: ci_* for the property record, cg_* for
     * registration and address, sit_* for situation codes, av_* for setAreaverde and
     * setAreaverdenaoconsiderada, and it_* and itg_* for testada summary values. Only
     * quantidadeConstrucoes is read without a group prefix.
     */
    public ImobiliarioDTO mapImobiliario(final ResultSet rs) throws SQLException {
        final ImobiliarioDTO cadastro = new ImobiliarioDTO();

        cadastro.setId(RowMapperUtils.getvalue(rs, "ci_tribcadastrogeral_idkey", ResultSet::getLong));
        cadastro.setTipocadastro(RowMapperUtils.getvalue(rs, "ci_tipoCadastro", ResultSet::getLong));
        cadastro.setCadastrogeral(RowMapperUtils.getvalue(rs, "ci_cadastroGeral", ResultSet::getLong));
        cadastro.setAreatotalconstruida(
                RowMapperUtils.getvalue(rs, "ci_areaTotalConstruida", ResultSet::getDouble));
        cadastro.setQuantidadeconstrucoes(
                RowMapperUtils.getvalue(rs, "quantidadeConstrucoes", ResultSet::getLong));
        cadastro.setInscricaocadastral(RowMapperUtils.getvalue(rs, "ci_inscricaoCadastral", ResultSet::getString));
        cadastro.setInscricaocadastralanterior(
                RowMapperUtils.getvalue(rs, "ci_inscricaoCadastralAnterior", ResultSet::getString));
        cadastro.setQuadra_inscricaocadastral(
                RowMapperUtils.getvalue(rs, "ci_quadra_inscricaocadastral", ResultSet::getString));
        cadastro.setLote_inscricaocadastral(
                RowMapperUtils.getvalue(rs, "ci_lote_inscricaocadastral", ResultSet::getString));
        cadastro.setDistrito_inscricaocadastral(
                RowMapperUtils.getvalue(rs, "ci_distrito_inscricaocadastral", ResultSet::getString));
        cadastro.setSetor_inscricaocadastral(
                RowMapperUtils.getvalue(rs, "ci_setor_inscricaocadastral", ResultSet::getString));
        cadastro.setUnidade_inscricaocadastral(
                RowMapperUtils.getvalue(rs, "ci_unidade_inscricaocadastral", ResultSet::getString));
        cadastro.setDistrito_descr(RowMapperUtils.getvalue(rs, "ci_distrito_descr", ResultSet::getString));
        cadastro.setSetor_descr(RowMapperUtils.getvalue(rs, "ci_setor_descr", ResultSet::getString));
        cadastro.setQuadra_descr(RowMapperUtils.getvalue(rs, "ci_quadra_descr", ResultSet::getString));
        cadastro.setLote_descr(RowMapperUtils.getvalue(rs, "ci_lote_descr", ResultSet::getString));
        cadastro.setUnidade_descr(RowMapperUtils.getvalue(rs, "ci_unidade_descr", ResultSet::getString));
        cadastro.setImobiliaria(RowMapperUtils.getvalue(rs, "ci_imobiliaria", ResultSet::getLong));
        cadastro.setCondominio(RowMapperUtils.getvalue(rs, "ci_condominio", ResultSet::getLong));
        cadastro.setLoteamento(RowMapperUtils.getvalue(rs, "ci_loteamento", ResultSet::getLong));
        cadastro.setArealote(RowMapperUtils.getvalue(rs, "ci_arealote", ResultSet::getDouble));
        cadastro.setProfundidademedia(RowMapperUtils.getvalue(rs, "ci_profundidademedia", ResultSet::getDouble));
        cadastro.setAreatotalconstruida(
                RowMapperUtils.getvalue(rs, "ci_areatotalconstruida", ResultSet::getDouble));
        cadastro.setMatricula(RowMapperUtils.getvalue(rs, "ci_matricula", ResultSet::getString));
        cadastro.setCartorio(RowMapperUtils.getvalue(rs, "ci_cartorio", ResultSet::getString));
        // ci_datamatricula here and cg_datainclusao and cg_dataalteracao below are read with
        // getString, so the DTO holds the text form the driver produces rather than a date type.
        cadastro.setDatamatricula(RowMapperUtils.getvalue(rs, "ci_datamatricula", ResultSet::getString));
        cadastro.setFacequadra(RowMapperUtils.getvalue(rs, "ci_facequadra", ResultSet::getString));
        cadastro.setAreaunidadeconstruida(
                RowMapperUtils.getvalue(rs, "ci_areaunidadeconstruida", ResultSet::getDouble));
        cadastro.setAreautillote(RowMapperUtils.getvalue(rs, "ci_areautillote", ResultSet::getDouble));
        cadastro.setAreaprivativa(RowMapperUtils.getvalue(rs, "ci_areaprivativa", ResultSet::getDouble));
        cadastro.setAreacomum(RowMapperUtils.getvalue(rs, "ci_areacomum", ResultSet::getDouble));
        cadastro.setComplementolote(RowMapperUtils.getvalue(rs, "ci_complementolote", ResultSet::getString));
        cadastro.setTipoimovel(RowMapperUtils.getvalue(rs, "ci_tipoimovel", ResultSet::getString));
        cadastro.setTipolote(RowMapperUtils.getvalue(rs, "ci_tipolote", ResultSet::getString));
        cadastro.setQuadricula_inscricaocadastral(
                RowMapperUtils.getvalue(rs, "ci_quadricula_inscricao", ResultSet::getString));
        cadastro.setNumeroincra(RowMapperUtils.getvalue(rs, "ci_numeroincra", ResultSet::getString));
        cadastro.setSituacaodesapropriado(
                RowMapperUtils.getvalue(rs, "ci_situacaodesapropriado", ResultSet::getString));
        cadastro.setQuadricula_descri(RowMapperUtils.getvalue(rs, "ci_quadricula_descri", ResultSet::getString));
        cadastro.setAreatotalinscricao(
                RowMapperUtils.getvalue(rs, "ci_areatotalinscricao", ResultSet::getDouble));
        cadastro.setAnoaliquotaprogressiva(
                RowMapperUtils.getvalue(rs, "ci_anoaliquotaprogressiva", ResultSet::getLong));
        // From here the cg_* group fills owner, address codes and a correspondence address that is
        // kept as separate text fields.
        cadastro.setPessoa(RowMapperUtils.getvalue(rs, "cg_pessoa", ResultSet::getLong));
        cadastro.setLogradouro(RowMapperUtils.getvalue(rs, "cg_logradouro", ResultSet::getLong));
        cadastro.setNumero(RowMapperUtils.getvalue(rs, "cg_numero", ResultSet::getString));
        cadastro.setEnglobado(RowMapperUtils.getvalue(rs, "cg_englobado", ResultSet::getString));
        cadastro.setComplemento(RowMapperUtils.getvalue(rs, "cg_complemento", ResultSet::getString));
        cadastro.setSuspensoemissao(
                RowMapperUtils.getvalue(rs, "cg_suspensoemissao", ResultSet::getString));
        cadastro.setCidade(RowMapperUtils.getvalue(rs, "cg_cidade", ResultSet::getLong));

        cadastro.setBairro(RowMapperUtils.getvalue(rs, "cg_bairro", ResultSet::getLong));
        cadastro.setCorrespondencialocal(
                RowMapperUtils.getvalue(rs, "cg_correspondencialocal", ResultSet::getString));

        cadastro.setDatainclusao(RowMapperUtils.getvalue(rs, "cg_datainclusao", ResultSet::getString));
        cadastro.setDataalteracao(RowMapperUtils.getvalue(rs, "cg_dataalteracao", ResultSet::getString));
        // cg_cep is read with getLong while cg_cepcorrespondencia below is read with getString, so
        // the two reach the DTO in different types.
        cadastro.setCep(RowMapperUtils.getvalue(rs, "cg_cep", ResultSet::getLong));
        cadastro.setTipocadastroanterior(
                RowMapperUtils.getvalue(rs, "cg_tipocadastroanterior", ResultSet::getLong));
        cadastro.setCadastrogeralanterior(
                RowMapperUtils.getvalue(rs, "cg_cadastrogeralanterior", ResultSet::getLong));
        cadastro.setEnderecocorrespondencia(
                RowMapperUtils.getvalue(rs, "cg_enderecocorrespondencia", ResultSet::getString));
        cadastro.setNumerocorrespondencia(
                RowMapperUtils.getvalue(rs, "cg_numerocorrespondencia", ResultSet::getString));
        cadastro.setComplementocorrespondencia(
                RowMapperUtils.getvalue(rs, "cg_complementocorrespondencia", ResultSet::getString));
        cadastro.setCidadeufcorrespondencia(
                RowMapperUtils.getvalue(rs, "cg_cidadeufcorrespondencia", ResultSet::getString));
        cadastro.setCepcorrespondencia(RowMapperUtils.getvalue(rs, "cg_cepcorrespondencia", ResultSet::getString));
        cadastro.setBairrocorrespondencia(
                RowMapperUtils.getvalue(rs, "cg_bairrocorrespondencia", ResultSet::getString));
        cadastro.setEnderecoentregacarneanual(
                RowMapperUtils.getvalue(rs, "cg_enderecoentregacarneanual", ResultSet::getString));
        cadastro.setUfcorrespondencia(RowMapperUtils.getvalue(rs, "cg_ufcorrespondencia", ResultSet::getString));
        cadastro.setSituacaoimobiliario(
                RowMapperUtils.getvalue(rs, "sit_situacaoimobiliario", ResultSet::getLong));
        cadastro.setTiposituacaoimobiliario(
                RowMapperUtils.getvalue(rs, "sit_tiposituacaoimobiliario", ResultSet::getLong));
        cadastro.setExistecaucao(RowMapperUtils.getvalue(rs, "sit_existecaucao", ResultSet::getLong));

        cadastro.setAreaverde(RowMapperUtils.getvalue(rs, "av_area", ResultSet::getDouble));
        cadastro.setAreaverdenaoconsiderada(
                RowMapperUtils.getvalue(rs, "av_areanaoconsiderada", ResultSet::getDouble));
        // Summary values come from both it_ and itg_ columns. The itg_ ones share their prefix
        // with the columns mapTestadaGenerica reads, so renaming that alias group affects both
        // methods.
        cadastro.setMediatestadas(RowMapperUtils.getvalue(rs, "it_mediavalortestadas", ResultSet::getDouble));
        cadastro.setTamanhomaiortestada(
                RowMapperUtils.getvalue(rs, "itg_tamanhomaiortestada", ResultSet::getDouble));
        cadastro.setTamanhomenortestada(
                RowMapperUtils.getvalue(rs, "itg_tamanhomenortestada", ResultSet::getDouble));
        cadastro.setTamanhotestadaprincipal(
                RowMapperUtils.getvalue(rs, "it_testadaprincipal", ResultSet::getDouble));
        cadastro.setSomatestada(RowMapperUtils.getvalue(rs, "it_somatestada", ResultSet::getDouble));

        return cadastro;
    }

    /**
     * Combines lt_* columns, which give the testada's codes for cidade, logradouro, distrito,
     * setor, quadra, face and side, with lte_* columns holding an exercicio, street width and
     * three terrain values. Both groups come from the current row, so each row pairs one lt_
     * record with one lte_ exercicio.
     */
    public ImobiliarioTestadaDTO mapTestada(final ResultSet rs) throws SQLException {
        final ImobiliarioTestadaDTO testada = new ImobiliarioTestadaDTO();
        testada.setIdlogradourotestada(
                RowMapperUtils.getvalue(rs, "lt_idlogradourotestada", ResultSet::getLong));
        testada.setDistrito(RowMapperUtils.getvalue(rs, "lt_distrito", ResultSet::getString));
        testada.setSetor(RowMapperUtils.getvalue(rs, "lt_setor", ResultSet::getString));
        testada.setCidade(RowMapperUtils.getvalue(rs, "lt_cidade", ResultSet::getLong));
        testada.setLogradouro(RowMapperUtils.getvalue(rs, "lt_logradouro", ResultSet::getLong));
        testada.setQuadra(RowMapperUtils.getvalue(rs, "lt_quadra", ResultSet::getString));
        testada.setFacequadra(RowMapperUtils.getvalue(rs, "lt_facequadra", ResultSet::getString));
        testada.setLado(RowMapperUtils.getvalue(rs, "lt_lado", ResultSet::getString));
        testada.setQuadraoposta(RowMapperUtils.getvalue(rs, "lt_quadraoposta", ResultSet::getString));
        testada.setQuadricula(RowMapperUtils.getvalue(rs, "lt_quadricula", ResultSet::getString));

        testada.setExercicio(RowMapperUtils.getvalue(rs, "lte_exercicio", ResultSet::getLong));
        testada.setLargurarua(RowMapperUtils.getvalue(rs, "lte_largurarua", ResultSet::getDouble));
        testada.setValorterreno(RowMapperUtils.getvalue(rs, "lte_valorterreno", ResultSet::getDouble));
        testada.setValorterrenoitbi(RowMapperUtils.getvalue(rs, "lte_valorterrenoitbi", ResultSet::getDouble));
        testada.setValorterrenooutro(RowMapperUtils.getvalue(rs, "lte_valorterrenooutro", ResultSet::getDouble));

        return testada;
    }

    /**
     * Reads the itg_* group into its own DTO: codigotestadagenerica, cidade and logradouro as Long
     * codes, tamanho, profundidade and valorm2 with getDouble, and face and numero as text.
     */
    public ImobiliarioTestadaGenericaDTO mapTestadaGenerica(final ResultSet rs) throws SQLException {
        final ImobiliarioTestadaGenericaDTO testadaGenerica = new ImobiliarioTestadaGenericaDTO();
        testadaGenerica.setCodigotestadagenerica(
                RowMapperUtils.getvalue(rs, "itg_codigotestadagenerica", ResultSet::getLong));
        testadaGenerica.setCidade(RowMapperUtils.getvalue(rs, "itg_cidade", ResultSet::getLong));
        testadaGenerica.setLogradouro(RowMapperUtils.getvalue(rs, "itg_logradouro", ResultSet::getLong));
        testadaGenerica.setTamanho(RowMapperUtils.getvalue(rs, "itg_tamanho", ResultSet::getDouble));
        testadaGenerica.setProfundidade(RowMapperUtils.getvalue(rs, "itg_profundidade", ResultSet::getDouble));
        testadaGenerica.setFace(RowMapperUtils.getvalue(rs, "itg_face", ResultSet::getString));
        testadaGenerica.setValorm2(RowMapperUtils.getvalue(rs, "itg_valorm2", ResultSet::getDouble));
        testadaGenerica.setNumero(RowMapperUtils.getvalue(rs, "itg_numero", ResultSet::getString));
        return testadaGenerica;
    }

}
