-- Cadastros mobiliários (not logically excluded) whose pessoa has the CNPJ :cnpj, with the tipo of their
-- current situação mobiliária (0 when none).
SELECT p.cnpj_cpf            AS cnpj,
       cg.tipocadastro       AS tipoCadastro,
       cg.cadastrogeral      AS cadastroGeral,
       COALESCE((SELECT tsm.tiposituacaomobiliario
                   FROM tribmobiliariosituacao sm
                   JOIN tribsituacaomobiliario tsm
                     ON tsm.situacaomobiliario = sm.situacaomobiliario
                  WHERE sm.tribcadastrogeral_idkey = cg.idkey
                    AND sm.atual = 'S'
                  ORDER BY sm.sequencia DESC
                  LIMIT 1), 0)        AS tipoSituacaoMobiliario
  FROM pessoa p
  JOIN tribcadastrogeral cg
    ON cg.pessoa = p.pessoa
 WHERE p.cnpj_cpf = :cnpj
   AND cg.tipocadastro = 2
   AND COALESCE(cg.exclusaologica, 'N') = 'N'
 ORDER BY cg.cadastrogeral
