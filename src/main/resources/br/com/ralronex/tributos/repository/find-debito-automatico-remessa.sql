-- Remessas de débito automático (tribRemDebitoAutomatico) com convênio, banco, arquivo, sequência e total de débitos
-- da remessa. O marcador FILTROS recebe " and ..." sobre as colunas de saída (nomes de ConsultaDebitoAutomaticoDTO)
-- e sobre trda.convenio e bc.banco; o chamador envolve o texto num COUNT e acrescenta a paginação.
SELECT dados.*
  FROM (SELECT r.idremdebitoautomatico              AS idRemDebitoAutomatico,
               r.entidade                           AS entidade,
               r.exercicio                          AS exercicio,
               r.dataemissao                        AS dataEmissao,
               c.convenio                           AS convenio,
               c.descricao                          AS convenioDescricao,
               c.nomearquivo                        AS nomeArquivo,
               r.numerosequencialarquivo            AS sequenciaArquivoEnvio,
               c.numeroconvenio                     AS numeroConvenio,
               b.banco                              AS banco,
               b.descricao                          AS bancoDescricao,
               (SELECT COUNT(*)
                  FROM tribremdebitoautomaticodetalhe d
                 WHERE d.idremdebitoautomatico = r.idremdebitoautomatico) AS totalDebitos
          FROM tribremdebitoautomatico r
          LEFT JOIN tribconvenio c
            ON c.entidade = r.entidade
           AND c.convenio = r.convenio
          LEFT JOIN banco b
            ON b.banco = c.banco) dados
  JOIN (SELECT idremdebitoautomatico AS idremessa, convenio
          FROM tribremdebitoautomatico) trda
    ON trda.idremessa = dados.idRemDebitoAutomatico
  LEFT JOIN (SELECT banco AS banco
               FROM banco) bc
    ON bc.banco = dados.banco
 WHERE 1 = 1
 $[FILTROS]
 ORDER BY dados.dataEmissao DESC, dados.idRemDebitoAutomatico DESC
