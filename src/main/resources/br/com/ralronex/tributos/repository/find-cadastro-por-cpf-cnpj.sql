-- Cadastros (não excluídos logicamente) ligados ao CPF/CNPJ cpfCnpj, como pessoa do cadastro ou como proprietário,
-- para o parcelamento: titular, endereço, setor/quadra/lote, se há parcela em aberto vencida e o vínculo
-- (PRINCIPAL/CORESPONSAVEL) do CPF/CNPJ. o marcador FILTROS recebe " and ..." sobre ende (colunas com os nomes das
-- propriedades de ParcelamentoCadastroDTO), cg, p (proprietário), pessoaCadastro e pessoaProprietario.
SELECT DISTINCT
       ende.id,
       ende.pessoaNome,
       ende.tipoCadastro,
       ende.tipoCadastroDescricao,
       ende.cadastroGeral,
       ende.cep,
       ende.numero,
       ende.cidade,
       ende.unidadeFederacao,
       ende.quadra,
       ende.lote,
       ende.bairro,
       ende.setor,
       ende.enderecoCompleto,
       ende.vencido,
       ende.tipoLogradouro,
       ende.logradouro,
       ende.cnpjCpf,
       ende.codigoPessoa,
       CASE WHEN EXISTS (SELECT 1
                           FROM tribproprietario p2
                           JOIN pessoa ps
                             ON ps.pessoa = p2.pessoa
                          WHERE p2.tribcadastrogeral_idkey = ende.id
                            AND p2.coresponsavelprincipal = 'S'
                            AND ps.cnpj_cpf <> :cpfCnpj)
            THEN 'CORESPONSAVEL'
            ELSE 'PRINCIPAL' END AS tipoVinculo
  FROM (SELECT g.idkey                  AS id,
               tit.nome                 AS pessoaNome,
               g.tipocadastro           AS tipoCadastro,
               CASE g.tipocadastro
                    WHEN 1 THEN 'Imobiliário'
                    WHEN 2 THEN 'Mobiliário'
                    WHEN 3 THEN 'Rural'
                    WHEN 4 THEN 'Cemitério'
                    WHEN 5 THEN 'Água / Esgoto'
                    WHEN 9 THEN 'Avulso'
               END                      AS tipoCadastroDescricao,
               g.cadastrogeral          AS cadastroGeral,
               g.cep                    AS cep,
               g.numero                 AS numero,
               cid.descricao            AS cidade,
               cid.unidadefederacao     AS unidadeFederacao,
               tci.quadra_inscricaocadastral AS quadra,
               COALESCE(tci.lote_inscricaocadastral, tcr.lote)     AS lote,
               bai.descricao            AS bairro,
               COALESCE(sci.setor, scr.setor) AS setor,
               TRIM(COALESCE(tlg.descricao || ' ', '') || COALESCE(lgr.descricao, '')
                    || COALESCE(', ' || g.numero, '')
                    || COALESCE(' - ' || g.complemento, '')
                    || COALESCE(' - ' || bai.descricao, '')
                    || COALESCE(' - ' || cid.descricao, '')
                    || COALESCE('/' || cid.unidadefederacao, '')) AS enderecoCompleto,
               CASE WHEN EXISTS (SELECT 1
                                   FROM tribdebito deb
                                   JOIN tribdebitoparcela par
                                     ON par.entidade = deb.entidade
                                    AND par.exercicio = deb.exercicio
                                    AND par.tipocadastro = deb.tipocadastro
                                    AND par.cadastrogeral = deb.cadastrogeral
                                    AND par.guiarecolhimento = deb.guiarecolhimento
                                    AND par.subdivida = deb.subdivida
                                   JOIN tribsituacaoparcela sit
                                     ON sit.situacaoparcela = par.situacaodebito
                                  WHERE deb.tipocadastro = g.tipocadastro
                                    AND deb.cadastrogeral = g.cadastrogeral
                                    AND deb.constituido = 'S'
                                    AND sit.tiposituacaoparcela = 1
                                    AND par.datavencimento < CURRENT_DATE)
                    THEN TRUE ELSE FALSE END AS vencido,
               tlg.descricao            AS tipoLogradouro,
               lgr.descricao            AS logradouro,
               tit.cnpj_cpf             AS cnpjCpf,
               tit.pessoa               AS codigoPessoa
          FROM tribcadastrogeral g
          LEFT JOIN pessoa tit
            ON tit.pessoa = g.pessoa
          LEFT JOIN logradouro lgr
            ON lgr.idkey = g.logradouro_idkey
          LEFT JOIN tipologradouro tlg
            ON tlg.tipologradouro = lgr.tipologradouro
          LEFT JOIN bairro bai
            ON bai.idkey = g.bairro_idkey
          LEFT JOIN cidade cid
            ON cid.cidade = g.cidade
          LEFT JOIN tribcadastroimobiliario tci
            ON tci.tribcadastrogeral_idkey = g.idkey
          LEFT JOIN tribsetor sci
            ON sci.idkey = tci.tribsetor_idkey
          LEFT JOIN tribcadastrorural tcr
            ON tcr.tribcadastrogeral_idkey = g.idkey
          LEFT JOIN tribsetor scr
            ON scr.idkey = tcr.tribsetor_idkey
         WHERE COALESCE(g.exclusaologica, 'N') = 'N') ende
  JOIN (SELECT idkey, tipocadastro, cadastrogeral, pessoa
          FROM tribcadastrogeral) cg
    ON cg.idkey = ende.id
  LEFT JOIN (SELECT pessoa, cnpj_cpf
               FROM pessoa) pessoaCadastro
    ON pessoaCadastro.pessoa = cg.pessoa
  LEFT JOIN (SELECT prop.pessoa, prop.coresponsavelprincipal, pg.tipocadastro, pg.cadastrogeral
               FROM tribproprietario prop
               JOIN tribcadastrogeral pg
                 ON pg.idkey = prop.tribcadastrogeral_idkey) p
    ON p.tipocadastro = cg.tipocadastro
   AND p.cadastrogeral = cg.cadastrogeral
  LEFT JOIN (SELECT pessoa, cnpj_cpf
               FROM pessoa) pessoaProprietario
    ON pessoaProprietario.pessoa = p.pessoa
 WHERE 1 = 1
 $[FILTROS]
